// Stand-in for ch.randelshofer.media.avi.AVIOutputStream (the Randelshofer AVI writer, not served by
// Maven Central): writes a Motion-JPEG AVI file, one JPEG key frame per written image, with the
// members AviWriterGeneral calls.
package ch.randelshofer.media.avi;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class AVIOutputStream {
    /**
     * Only JPG is defined in this stub, so every frame is stored as a Motion-JPEG key frame; the
     * Randelshofer library's enum also offers other formats, such as RAW and PNG.
     */
    public enum VideoFormat {
        JPG
    }

    /**
     * RIFF header (12), hdrl list (8 + 192): the fixed part before the movi list, written on close.
     */
    private static final int HEADERS_SIZE = 212;
    private static final int AVIF_HASINDEX = 0x10;
    private static final int AVIIF_KEYFRAME = 0x10;

    private final RandomAccessFile out;
    private float quality = 0.9f;
    private int timeScale = 1;
    private int frameRate = 30;
    private int width = -1;
    private int height = -1;
    private int maxChunkSize = 0;
    /**
     * Per frame: offset of its chunk from the 'movi' four-cc, and its data size.
     */
    private final List<long[]> index = new ArrayList<>();
    private boolean closed = false;

    public AVIOutputStream(File file, VideoFormat format) throws IOException {
        if (format == null) throw new NullPointerException("format");
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[HEADERS_SIZE]);
        out.write(fourCC("LIST"));
        out.write(le(0));
        out.write(fourCC("movi"));
    }

    public void setVideoCompressionQuality(float quality) {
        this.quality = quality;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Every frame must have the size of the first one.
     */
    public void writeFrame(BufferedImage image) throws IOException {
        if (closed) throw new IOException("Stream closed");
        if (width == -1) {
            width = image.getWidth();
            height = image.getHeight();
        } else if (image.getWidth() != width || image.getHeight() != height) {
            throw new IllegalArgumentException("Frame size " + image.getWidth() + "x" + image.getHeight() + " differs from the first frame " + width + "x" + height);
        }
        byte[] jpeg = toJpeg(image);
        long chunkPos = out.getFilePointer();
        out.write(fourCC("00dc"));
        out.write(le(jpeg.length));
        out.write(jpeg);
        if (jpeg.length % 2 == 1) out.write(0);
        index.add(new long[]{chunkPos - (HEADERS_SIZE + 8), jpeg.length});
        maxChunkSize = Math.max(maxChunkSize, jpeg.length);
    }

    public void close() throws IOException {
        if (closed) return;
        closed = true;
        try {
            long idxPos = out.getFilePointer();
            ByteBuffer idx = ByteBuffer.allocate(8 + 16 * index.size()).order(ByteOrder.LITTLE_ENDIAN);
            idx.put(fourCC("idx1")).putInt(16 * index.size());
            for (long[] entry : index) {
                idx.put(fourCC("00dc")).putInt(AVIIF_KEYFRAME).putInt((int) entry[0]).putInt((int) entry[1]);
            }
            out.write(idx.array());
            long fileLength = out.getFilePointer();

            int frames = index.size();
            int w = Math.max(width, 0);
            int h = Math.max(height, 0);
            ByteBuffer head = ByteBuffer.allocate(HEADERS_SIZE + 12).order(ByteOrder.LITTLE_ENDIAN);
            head.put(fourCC("RIFF")).putInt((int) (fileLength - 8)).put(fourCC("AVI "));
            head.put(fourCC("LIST")).putInt(192).put(fourCC("hdrl"));
            head.put(fourCC("avih")).putInt(56);
            head.putInt(frameRate <= 0 ? 0 : (int) (1000000L * timeScale / frameRate));
            head.putInt(timeScale <= 0 ? 0 : (int) ((long) maxChunkSize * frameRate / timeScale));
            head.putInt(0).putInt(AVIF_HASINDEX).putInt(frames).putInt(0).putInt(1).putInt(maxChunkSize);
            head.putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
            head.put(fourCC("LIST")).putInt(116).put(fourCC("strl"));
            head.put(fourCC("strh")).putInt(56);
            head.put(fourCC("vids")).put(fourCC("MJPG")).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0);
            head.putInt(timeScale).putInt(frameRate).putInt(0).putInt(frames).putInt(maxChunkSize).putInt(-1).putInt(0);
            head.putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
            head.put(fourCC("strf")).putInt(40);
            head.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).put(fourCC("MJPG"));
            head.putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
            head.put(fourCC("LIST")).putInt((int) (idxPos - (HEADERS_SIZE + 8))).put(fourCC("movi"));
            out.seek(0);
            out.write(head.array());
        } finally {
            out.close();
        }
    }

    private byte[] toJpeg(BufferedImage image) throws IOException {
        BufferedImage rgb = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static byte[] fourCC(String code) {
        return code.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
