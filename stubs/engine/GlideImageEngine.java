// Stand-in for Matisse's GlideEngine (com.zhihu.matisse, not served): the picker here shows no grid, so it draws nothing.
package engine;

public class GlideImageEngine {
}
