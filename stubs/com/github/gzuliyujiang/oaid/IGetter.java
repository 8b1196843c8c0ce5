// Stand-in for the OAID library's callback (the library is not served).
package com.github.gzuliyujiang.oaid;

import androidx.annotation.NonNull;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(@NonNull Exception error);
}
