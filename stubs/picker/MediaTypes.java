// Stand-in for Matisse's MimeType (com.zhihu.matisse, not served), named MediaTypes in the code.
package picker;

public class MediaTypes {
    public static String all() {
        return "image/*";
    }
}
