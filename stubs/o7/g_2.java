// Stands in for the Pangle privacy controller that ads.AdSdkHolder subclasses (minified names).
package o7;

public abstract class g_2 {
    public String b() {
        return null;
    }

    public String d() {
        return null;
    }

    public String e() {
        return null;
    }

    public boolean h() {
        return true;
    }

    public boolean k() {
        return true;
    }

    public boolean m() {
        return true;
    }

    public boolean n() {
        return true;
    }

    public v7.b_2 f() {
        return null;
    }
}
