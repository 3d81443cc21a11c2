// Stands in for the JAI class of Java Advanced Imaging (JAI, not served by a registry): the
// operations the project uses, on plain Java2D images: decoding tiff/gif/bmp/png/jpeg from the
// stream parameter (ImageIO), "crop" (x, y, width, height in source coordinates) and "scale" (x and
// y factor, x and y translation, nearest neighbour).
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /**
     * Computes each result at once with Java2D, unlike JAI, whose create returns a deferred
     * RenderedOp; all five decode names go to ImageIO.read, so the name does not limit the format.
     */
    public static RenderedOp create(String opName, ParameterBlock args) {
        String op = opName.toLowerCase();
        switch (op) {
            case "tiff":
            case "gif":
            case "bmp":
            case "png":
            case "jpeg":
                return decode(op, (InputStream) args.getObjectParameter(0));
            case "crop":
                return crop(args);
            case "scale":
                return scale(args);
            default:
                throw new IllegalArgumentException("Operation not supported: " + opName);
        }
    }

    private static RenderedOp decode(String format, InputStream stream) {
        BufferedImage image;
        try {
            image = ImageIO.read(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can not decode " + format + " image: " + e.getMessage(), e);
        }
        if (image == null) throw new IllegalArgumentException("Can not decode " + format + " image");
        return new RenderedOp(image, 0, 0);
    }

    private static RenderedOp source(ParameterBlock args) {
        RenderedImage source = args.getRenderedSource(0);
        if (source instanceof RenderedOp) return (RenderedOp) source;
        if (source instanceof BufferedImage) return new RenderedOp((BufferedImage) source, source.getMinX(), source.getMinY());
        throw new IllegalArgumentException("Source is no image of this stand-in: " + source);
    }

    private static RenderedOp crop(ParameterBlock args) {
        RenderedOp source = source(args);
        int x = Math.round(args.getFloatParameter(0));
        int y = Math.round(args.getFloatParameter(1));
        int width = Math.round(args.getFloatParameter(2));
        int height = Math.round(args.getFloatParameter(3));
        BufferedImage cropped = source.getSubimage(x - source.originX, y - source.originY, width, height);
        // getMinX and getMinY stay 0 here as for any BufferedImage, unlike a JAI crop, whose minX
        // and minY are x and y; only originX and originY carry the offset.
        return new RenderedOp(cropped, x, y);
    }

    private static RenderedOp scale(ParameterBlock args) {
        RenderedOp source = source(args);
        float xScale = args.getFloatParameter(0);
        float yScale = args.getFloatParameter(1);
        float xTrans = args.getFloatParameter(2);
        float yTrans = args.getFloatParameter(3);
        int width = Math.max(1, Math.round(source.getWidth() * xScale));
        int height = Math.max(1, Math.round(source.getHeight() * yScale));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawRenderedImage(source, AffineTransform.getScaleInstance(xScale, yScale));
        } finally {
            g.dispose();
        }
        return new RenderedOp(scaled, Math.round(source.originX * xScale + xTrans), Math.round(source.originY * yScale + yTrans));
    }
}
