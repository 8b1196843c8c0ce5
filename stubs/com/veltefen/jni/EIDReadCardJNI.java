// Stand-in for the eID reader SDK's JNI bridge (com.veltefen.jni, a native device library, not
// served): no reader device or native library here, so nothing is decrypted.
package com.veltefen.jni;

public class EIDReadCardJNI {
    private static final EIDReadCardJNI INSTANCE = new EIDReadCardJNI();

    public static EIDReadCardJNI getInstance() {
        return INSTANCE;
    }

    public String SM4DecryptJNI(String data, int mode) {
        return null;
    }
}
