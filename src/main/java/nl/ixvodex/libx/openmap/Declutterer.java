package nl.ixvodex.libx.openmap;

import java.util.BitSet;

/**
 * Keeps track of the pixels of a view already taken by labels, so later labels can be left out
 * instead of overlapping. An area that reaches past the edge of the view never counts as clear.
 */
public class Declutterer {
    private int width = 0;
    private int height = 0;
    private final BitSet pixelUsed = new BitSet();

    /** Takes the size of the view; when it changed all pixels become free. */
    public void validate(int width, int height) {
        if (this.width == width && this.height == height) return;
        allocate(width, height);
    }

    public void allocate(int width, int height) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        pixelUsed.clear();
    }

    /** Frees all pixels, keeping the size. */
    public void clear() {
        pixelUsed.clear();
    }

    /** Releases the pixels; nothing is clear until the next allocate. */
    public void free() {
        width = 0;
        height = 0;
        pixelUsed.clear();
    }

    public boolean isAreaClear(int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x + width > this.width || y + height > this.height) return false;
        for (int row = y; row < y + height; row++) {
            int start = row * this.width + x;
            int next = pixelUsed.nextSetBit(start);
            if (next != -1 && next < start + width) return false;
        }
        return true;
    }

    /** Areas that reach past the edge of the view are not marked. */
    public void markPixelsUsed(int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x + width > this.width || y + height > this.height) return;
        for (int row = y; row < y + height; row++) {
            int start = row * this.width + x;
            pixelUsed.set(start, start + width);
        }
    }
}
