// Stands in for the image-picker library's image engine; the system picker draws its own thumbnails.
package engine;

public class ImageEngine {
}
