// Stands in for the Pangle ad slot and its builder, under the minified names ads.BannerAdManager calls.
package o7;

public class a_2 {
    public static class b_2 {
        public b_2 g(String codeId) {
            return this;
        }

        public b_2 i(float widthDp, float heightDp) {
            return this;
        }

        public b_2 l(int widthPx, int heightPx) {
            return this;
        }

        public b_2 b(int count) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
