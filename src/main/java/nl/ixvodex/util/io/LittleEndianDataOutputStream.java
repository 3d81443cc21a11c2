/*
 * Implements DataOutput, splitting each number into bytes lowest first, the order
 * LittleEndianDataInputStream reads them, so values written here read back unchanged there. Array
 * writes go straight to the wrapped stream instead of through FilterOutputStream's byte-by-byte
 * default.
 */
package nl.ixvodex.util.io;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes numbers least significant byte first, as model programs on Intel machines read them.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream implements DataOutput {

    public LittleEndianDataOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        out.write(bytes, off, len);
    }

    @Override
    public void writeBoolean(boolean value) throws IOException {
        out.write(value ? 1 : 0);
    }

    @Override
    public void writeChar(int value) throws IOException {
        writeShort(value);
    }

    /**
     * Every char of s as two bytes, low byte first.
     */
    @Override
    public void writeChars(String s) throws IOException {
        for (int i = 0, n = s.length(); i < n; i++) writeChar(s.charAt(i));
    }

    /**
     * As DataOutputStream.writeUTF, with the length low byte first.
     */
    @Override
    public void writeUTF(String s) throws IOException {
        byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The length goes out as a two-byte unsigned value, hence the 65535 limit; it is checked
        // before anything is written, so a string that is too long leaves the stream untouched.
        if (bytes.length > 65535) throw new java.io.UTFDataFormatException("String too long: " + bytes.length + " bytes");
        writeShort(bytes.length);
        out.write(bytes);
    }

    @Override
    public void writeByte(int value) throws IOException {
        out.write(value);
    }

    /**
     * The low byte of every char of s.
     */
    @Override
    public void writeBytes(String s) throws IOException {
        // The cast drops each char's high byte, so chars above 255 keep only their low eight bits.
        for (int i = 0, n = s.length(); i < n; i++) out.write((byte) s.charAt(i));
    }

    @Override
    public void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        // Bits above the low 16 are lost: 0x12345 writes 0x45 then 0x23.
        out.write(value >>> 8 & 0xFF);
    }

    @Override
    public void writeInt(int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 24 & 0xFF);
    }

    @Override
    public void writeLong(long value) throws IOException {
        // Low half first, then high half, matching readLong.
        writeInt((int) value);
        writeInt((int) (value >>> 32));
    }

    @Override
    public void writeFloat(float value) throws IOException {
        writeInt(Float.floatToIntBits(value));
    }

    @Override
    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }
}
