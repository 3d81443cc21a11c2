// Stands in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileHeader (GeoTools is not served
// by a registry): the header of a dBase III file, its columns (name of at most 10 characters, type
// C/N/F/L/D, length, decimal count) and the number of records, as written before the records.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbaseFileHeader {

    private static final int FILE_DESCRIPTOR_SIZE = 32;

    private final List<String> names = new ArrayList<String>();
    private final List<Character> types = new ArrayList<Character>();
    private final List<Integer> lengths = new ArrayList<Integer>();
    private final List<Integer> decimals = new ArrayList<Integer>();
    private int numRecords = 0;

    public void setNumRecords(int numRecords) {
        this.numRecords = numRecords;
    }

    /** Adds a column; the type is C (text), N or F (number), L (logical) or D (date, length 8). */
    public void addColumn(String name, char type, int length, int decimalCount) throws DbaseFileException {
        if (length <= 0 || length > 254) throw new DbaseFileException("Field length " + length + " out of range 1..254 for " + name);
        char upper = Character.toUpperCase(type);
        if ("CNFLD".indexOf(upper) == -1) throw new DbaseFileException("Undefined field type " + type + " for " + name);
        if (name.length() > 10) name = name.substring(0, 10);
        names.add(name);
        types.add(upper);
        lengths.add(upper == 'D' ? 8 : upper == 'L' ? 1 : length);
        decimals.add(upper == 'N' || upper == 'F' ? decimalCount : 0);
    }

    public int getNumRecords() {
        return numRecords;
    }

    /** Reads the header as writeHeader writes it; the channel is left at the first record. */
    public void readHeader(java.nio.channels.ReadableByteChannel in) throws IOException {
        ByteBuffer fixed = ByteBuffer.allocate(FILE_DESCRIPTOR_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        fill(in, fixed);
        numRecords = fixed.getInt(4);
        int headerLength = fixed.getShort(8) & 0xFFFF;
        ByteBuffer rest = ByteBuffer.allocate(Math.max(0, headerLength - FILE_DESCRIPTOR_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
        fill(in, rest);
        names.clear();
        types.clear();
        lengths.clear();
        decimals.clear();
        for (int start = 0; start + FILE_DESCRIPTOR_SIZE <= rest.limit() && rest.get(start) != 0x0D; start += FILE_DESCRIPTOR_SIZE) {
            int end = start;
            while (end < start + 11 && rest.get(end) != 0) end++;
            byte[] name = new byte[end - start];
            for (int i = 0; i < name.length; i++) name[i] = rest.get(start + i);
            names.add(new String(name, StandardCharsets.ISO_8859_1).trim());
            types.add(Character.toUpperCase((char) rest.get(start + 11)));
            lengths.add(rest.get(start + 16) & 0xFF);
            decimals.add(rest.get(start + 17) & 0xFF);
        }
    }

    private static void fill(java.nio.channels.ReadableByteChannel in, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (in.read(buffer) == -1) throw new java.io.EOFException("Unexpected end of dbf header");
        }
        buffer.flip();
    }

    public int getNumFields() {
        return names.size();
    }

    public String getFieldName(int index) {
        return names.get(index);
    }

    public char getFieldType(int index) {
        return types.get(index);
    }

    public int getFieldLength(int index) {
        return lengths.get(index);
    }

    public int getFieldDecimalCount(int index) {
        return decimals.get(index);
    }

    public int getHeaderLength() {
        return FILE_DESCRIPTOR_SIZE + FILE_DESCRIPTOR_SIZE * names.size() + 1;
    }

    public int getRecordLength() {
        int res = 1; // deletion flag
        for (int length : lengths) res += length;
        return res;
    }

    /** Writes the header (little-endian counts, one 32 byte descriptor per column, 0x0D). */
    public void writeHeader(WritableByteChannel out) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(getHeaderLength()).order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        buffer.put((byte) 0x03);
        buffer.put((byte) (now.get(Calendar.YEAR) - 1900));
        buffer.put((byte) (now.get(Calendar.MONTH) + 1));
        buffer.put((byte) now.get(Calendar.DAY_OF_MONTH));
        buffer.putInt(numRecords);
        buffer.putShort((short) getHeaderLength());
        buffer.putShort((short) getRecordLength());
        buffer.position(FILE_DESCRIPTOR_SIZE);
        for (int i = 0; i < names.size(); i++) {
            int start = buffer.position();
            byte[] name = names.get(i).getBytes(StandardCharsets.US_ASCII);
            buffer.put(name);
            buffer.position(start + 11);
            buffer.put((byte) types.get(i).charValue());
            buffer.position(start + 16);
            buffer.put((byte) lengths.get(i).intValue());
            buffer.put((byte) decimals.get(i).intValue());
            buffer.position(start + FILE_DESCRIPTOR_SIZE);
        }
        buffer.put((byte) 0x0D);
        buffer.flip();
        while (buffer.hasRemaining()) out.write(buffer);
    }
}
