package engine;

import com.zhihu.matisse.engine.impl.GlideEngine;

/**
 * The picker's image engine: Matisse's Glide engine.
 */
public class GlideImageEngine extends GlideEngine {
}
