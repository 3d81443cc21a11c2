/*
 * Packs an image into a 4-byte header of width and height, each as two big-endian bytes, followed
 * by the deflated ARGB pixels, and unpacks it again. The deflater, the inflater and the chunk
 * buffer are kept and reset for each call, so one instance handles many images in turn.
 */
package nl.ixvodex.libx.openmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Keeps transparent tile images small in memory: the ARGB pixels deflated, with width and height in
 * front. Not thread safe; use one per thread.
 */
final class ImageCompressor {
    private final Deflater deflater = new Deflater(Deflater.BEST_SPEED);
    private final Inflater inflater = new Inflater();
    /**
     * Scratch output for deflate, reused for every image.
     */
    private final byte[] chunk = new byte[64 * 1024];

    byte[] compress(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        // ByteBuffer is big-endian by default, so each pixel becomes the bytes A, R, G, B; expand
        // reads them back in the same order.
        ByteBuffer raw = ByteBuffer.allocate(pixels.length * 4);
        raw.asIntBuffer().put(pixels);
        // Starts at a quarter of the pixel count in bytes and grows as needed; 256x256 gives 16400
        // bytes for 262144 raw bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(pixels.length / 4 + 16);
        // write keeps only the low 8 bits, so width 300 is stored as 1 then 44.
        out.write(width >>> 8);
        out.write(width);
        out.write(height >>> 8);
        out.write(height);
        deflater.reset();
        deflater.setInput(raw.array());
        deflater.finish();
        // Each deflate call fills at most one chunk, so the loop runs until all output is taken.
        while (!deflater.finished()) {
            int n = deflater.deflate(chunk);
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Writes the pixels into the upper left of the image, which must be at least as large as the
     * compressed one.
     */
    void expand(byte[] bytes, BufferedImage image) throws DataFormatException {
        if (bytes.length < 4) throw new DataFormatException("Compressed image too short");
        // Masking with 0xFF removes sign extension; bytes 1 and 44 give 256 + 44 = 300.
        int width = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        int height = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        if (width > image.getWidth() || height > image.getHeight())
            throw new DataFormatException("Compressed image " + width + 'x' + height + " larger than " + image.getWidth() + 'x' + image.getHeight());
        byte[] raw = new byte[width * height * 4];
        inflater.reset();
        inflater.setInput(bytes, 4, bytes.length - 4);
        int length = 0;
        while (length < raw.length) {
            int n = inflater.inflate(raw, length, raw.length - length);
            // Stops when no progress is possible, leaving the length check to reject short data.
            if (n == 0 && (inflater.finished() || inflater.needsInput())) break;
            length += n;
        }
        if (length != raw.length) throw new DataFormatException("Compressed image incomplete");
        int[] pixels = new int[width * height];
        ByteBuffer.wrap(raw).asIntBuffer().get(pixels);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }
}
