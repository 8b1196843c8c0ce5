// Stands in for the Pangle SDK config and its builder, under the minified names ads.AdSdkHolder calls.
package o7;

public class d_2 {
    public static class b_2 {
        public b_2 a(String appId) {
            return this;
        }

        public b_2 b(String appName) {
            return this;
        }

        public b_2 e(boolean value) {
            return this;
        }

        public b_2 f(boolean value) {
            return this;
        }

        public b_2 d(g_2 controller) {
            return this;
        }

        public d_2 c() {
            return new d_2();
        }
    }
}
