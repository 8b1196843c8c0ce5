// Stand-in for Matisse's image engine interface (not served). The stand-in picker uses Android's
// own chooser, which draws its own thumbnails, so the engine is handed over and never asked.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
