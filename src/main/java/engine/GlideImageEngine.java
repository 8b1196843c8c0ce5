package engine;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine. The picker in use is Android's own chooser, which draws its own
 * thumbnails, so nothing is asked of it.
 */
public class GlideImageEngine implements ImageEngine {
}
