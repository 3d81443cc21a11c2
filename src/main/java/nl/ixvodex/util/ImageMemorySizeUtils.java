package nl.ixvodex.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

/**
 * Memory taken by images.
 */
public final class ImageMemorySizeUtils {

    private ImageMemorySizeUtils() {
    }

    /**
     * The pixel data of the image in bytes. A null image takes nothing.
     */
    public static long sizeOf(BufferedImage image) {
        if (image == null) return 0;
        DataBuffer buffer = image.getRaster().getDataBuffer();
        long elementBytes = DataBuffer.getDataTypeSize(buffer.getDataType()) / 8;
        return (long) buffer.getSize() * buffer.getNumBanks() * elementBytes;
    }
}
