package nl.ixvodex.util.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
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

    public void writeByte(int value) throws IOException {
        out.write(value);
    }

    /**
     * The low byte of every char of s.
     */
    public void writeBytes(String s) throws IOException {
        for (int i = 0, n = s.length(); i < n; i++) out.write((byte) s.charAt(i));
    }

    public void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >>> 8 & 0xFF);
    }

    public void writeInt(int value) throws IOException {
        out.write(value & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 24 & 0xFF);
    }

    public void writeLong(long value) throws IOException {
        writeInt((int) value);
        writeInt((int) (value >>> 32));
    }

    public void writeFloat(float value) throws IOException {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeBoolean(boolean value) throws IOException {
        out.write(value ? 1 : 0);
    }

    public void writeChar(int value) throws IOException {
        writeShort(value);
    }

    public void writeChars(String s) throws IOException {
        for (int i = 0, n = s.length(); i < n; i++) writeChar(s.charAt(i));
    }

    /**
     * Modified UTF-8 with its length first, as DataOutputStream writes it.
     */
    public void writeUTF(String s) throws IOException {
        new DataOutputStream(out).writeUTF(s);
    }
}
