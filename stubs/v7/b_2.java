// Stands in for the Pangle mediation privacy config that ads.AdSdkHolder subclasses (minified names).
package v7;

public abstract class b_2 {
    public boolean a() {
        return false;
    }

    public boolean e() {
        return false;
    }
}
