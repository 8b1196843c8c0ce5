// Stands in for Matisse's image-loading engine interface; the system picker draws its own thumbnails.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
