// Stands in for RenderedOp of Java Advanced Imaging (JAI, not served by a registry): the image an
// operation made, with the position of its upper left pixel in the coordinates of the first
// source (a crop keeps its place, a scale moves it along).
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends BufferedImage {

    final int originX;
    final int originY;

    RenderedOp(BufferedImage image, int originX, int originY) {
        super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
        this.originX = originX;
        this.originY = originY;
    }

    public void dispose() {
        flush();
    }
}
