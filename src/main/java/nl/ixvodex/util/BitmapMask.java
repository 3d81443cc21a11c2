package nl.ixvodex.util;

/**
 * A small shape as a set of pixel offsets around a center, to stamp into or test against an ARGB
 * pixel array of a bitmap (width x height, row after row). Pixels outside the bitmap are skipped.
 */
public class BitmapMask {
    private final int[] dxs;
    private final int[] dys;
    private BitmapMask extent = null;

    /**
     * The pixels of the mask are the offsets (dxs[i], dys[i]) from the center.
     */
    public BitmapMask(int[] dxs, int[] dys) {
        if (dxs.length != dys.length) throw new IllegalArgumentException("dxs.length != dys.length");
        this.dxs = dxs;
        this.dys = dys;
    }

    /**
     * The filled bounding rectangle of this mask, itself a mask.
     */
    public BitmapMask getExtent() {
        if (extent != null) return extent;
        if (dxs.length == 0) return extent = this;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < dxs.length; i++) {
            minX = Math.min(minX, dxs[i]);
            maxX = Math.max(maxX, dxs[i]);
            minY = Math.min(minY, dys[i]);
            maxY = Math.max(maxY, dys[i]);
        }
        int n = (maxX - minX + 1) * (maxY - minY + 1);
        int[] xs = new int[n];
        int[] ys = new int[n];
        for (int y = minY, i = 0; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++, i++) {
                xs[i] = x;
                ys[i] = y;
            }
        }
        return extent = new BitmapMask(xs, ys);
    }

    /**
     * Sets the pixels of the mask centered at (x, y) to color.
     */
    public void draw(int[] pixels, int width, int height, int x, int y, int color) {
        for (int i = 0; i < dxs.length; i++) {
            int px = x + dxs[i];
            int py = y + dys[i];
            if (px < 0 || px >= width || py < 0 || py >= height) continue;
            pixels[py * width + px] = color;
        }
    }

    /**
     * Whether a pixel of the mask centered at (x, y) has color.
     */
    public boolean containsColor(int[] pixels, int width, int height, int x, int y, int color) {
        for (int i = 0; i < dxs.length; i++) {
            int px = x + dxs[i];
            int py = y + dys[i];
            if (px < 0 || px >= width || py < 0 || py >= height) continue;
            if (pixels[py * width + px] == color) return true;
        }
        return false;
    }

    /**
     * Whether every pixel of the mask centered at (x, y) within the bitmap has color.
     */
    public boolean containsOnlyColor(int[] pixels, int width, int height, int x, int y, int color) {
        for (int i = 0; i < dxs.length; i++) {
            int px = x + dxs[i];
            int py = y + dys[i];
            if (px < 0 || px >= width || py < 0 || py >= height) continue;
            if (pixels[py * width + px] != color) return false;
        }
        return true;
    }

    /**
     * The mask of the pixels of a shape drawn by painter into a size x size image around its
     * center (size / 2, size / 2).
     */
    static BitmapMask create(int size, java.util.function.Consumer<java.awt.Graphics2D> painter) {
        size = Math.max(1, size);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            g.setColor(java.awt.Color.BLACK);
            painter.accept(g);
        } finally {
            g.dispose();
        }
        IntArrayList xs = new IntArrayList();
        IntArrayList ys = new IntArrayList();
        int center = size / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if ((image.getRGB(x, y) >>> 24) == 0) continue;
                xs.add(x - center);
                ys.add(y - center);
            }
        }
        return new BitmapMask(xs.toArray(), ys.toArray());
    }
}
