/*
 * Reads a dBase file's records in order from a byte channel. The constructor reads the header
 * through DbaseFileHeader and works out where each field starts within a record. hasNext then
 * fills a buffer of one record and keeps the first record not flagged '*' as a Row. readRow hands
 * that Row out and clears it, so the two share nextRow and recordsRead; skip and readEntry are
 * built on readRow. A Row decodes a cell only when asked, by its field type, with parseNumber and
 * parseDate turning the text into a value or null.
 */
package nl.ixvodex.libx.geotools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;

/**
 * Reads the records of a dBase III file one row at a time. Cells are read on demand from the row:
 * texts (C) as trimmed Strings in the given charset, numbers (N, F) as Integer, Long or Double,
 * logicals (L) as Boolean and dates (D) as java.util.Date; empty or unreadable cells as null.
 * Deleted records are skipped.
 */
public class DbaseFileReader implements AutoCloseable {

    private final ReadableByteChannel channel;
    private final Charset charset;
    private final DbaseFileHeader header;
    /**
     * Byte position of each field within a record, counted past the one-byte deletion flag at
     * position 0.
     */
    private final int[] offsets;
    private final ByteBuffer record;
    private int recordsRead = 0;
    /**
     * Record already read by hasNext and not yet returned by readRow; null while none is held.
     */
    private Row nextRow = null;

    public DbaseFileReader(File file, Charset charset) throws IOException {
        this(new FileInputStream(file).getChannel(), false, charset);
    }

    /**
     * @param useMemoryMappedBuffer accepted for compatibility; records are always read through a
     * buffer of one record
     */
    public DbaseFileReader(ReadableByteChannel channel, boolean useMemoryMappedBuffer, Charset charset) throws IOException {
        if (channel == null) throw new IllegalArgumentException("channel == null");
        this.channel = channel;
        this.charset = charset == null ? Charset.forName("ISO-8859-1") : charset;
        header = new DbaseFileHeader();
        // The channel is closed here because a failing constructor returns no reader for the
        // caller to close.
        try {
            header.readHeader(channel);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        offsets = new int[header.getNumFields()];
        // Example: fields of lengths 10 and 5 give offsets 1 and 11 and a record buffer of 16
        // bytes.
        int offset = 1; // deletion flag
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offset;
            offset += header.getFieldLength(i);
        }
        record = ByteBuffer.allocate(offset);
    }

    public DbaseFileHeader getHeader() {
        return header;
    }

    /** True while there is another (not deleted) record. */
    public boolean hasNext() throws IOException {
        if (nextRow != null) return true;
        // Bounded by the header's record count, so bytes after the last record are never read as a
        // record.
        while (recordsRead < header.getNumRecords()) {
            record.clear();
            // One read may fill only part of the buffer, so reading repeats until the record is
            // complete; end of stream first ends iteration with false.
            while (record.hasRemaining()) {
                if (channel.read(record) == -1) return false;
            }
            recordsRead++;
            // Deleted records still count toward recordsRead, so the loop stays within the
            // header's count.
            if (record.get(0) == '*') continue; // deleted
            // Copied out so the Row keeps its bytes after the buffer is cleared for the next
            // record.
            byte[] bytes = new byte[record.capacity()];
            record.flip();
            record.get(bytes);
            nextRow = new Row(bytes);
            return true;
        }
        return false;
    }

    public Row readRow() throws IOException {
        // Each call consumes the held row or reads a new one, so two calls in a row return two
        // different records.
        if (!hasNext()) throw new IOException("No more records in dbf file, read " + recordsRead + " of " + header.getNumRecords());
        Row row = nextRow;
        nextRow = null;
        return row;
    }

    /** Skips the next record. */
    public void skip() throws IOException {
        readRow();
    }

    /** All cells of the next record. */
    public Object[] readEntry() throws IOException {
        Row row = readRow();
        Object[] res = new Object[offsets.length];
        for (int i = 0; i < res.length; i++) res[i] = row.read(i);
        return res;
    }

    public void close() throws IOException {
        channel.close();
    }

    public final class Row {
        private final byte[] bytes;

        private Row(byte[] bytes) {
            this.bytes = bytes;
        }

        public Object read(int column) {
            int length = header.getFieldLength(column);
            // Trimming comes before the type switch, so C cells also lose their leading and
            // trailing spaces.
            String text = new String(bytes, offsets[column], length, charset).trim();
            switch (header.getFieldType(column)) {
                case 'C':
                    return text;
                case 'N':
                case 'F':
                    return parseNumber(text, header.getFieldDecimalCount(column), length);
                case 'L':
                    if (text.isEmpty()) return null;
                    char c = Character.toUpperCase(text.charAt(0));
                    // Example: "y" gives TRUE, "n" gives FALSE and "?" gives null.
                    return c == 'T' || c == 'Y' ? Boolean.TRUE : c == 'F' || c == 'N' ? Boolean.FALSE : null;
                case 'D':
                    return parseDate(text);
                default:
                    return text;
            }
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("Row[");
            for (int i = 0; i < offsets.length; i++) {
                if (i > 0) builder.append(", ");
                builder.append(header.getFieldName(i)).append('=').append(read(i));
            }
            return builder.append(']').toString();
        }
    }

    private static Object parseNumber(String text, int decimals, int length) {
        // A blank cell or one starting with '*' yields null.
        if (text.isEmpty() || text.startsWith("*")) return null;
        try {
            // Example: "+42" in a field of length 5 with no decimals loses its sign and becomes
            // Integer 42; with length 12 it stays a Long, since only fewer than 10 characters
            // surely fit an int.
            if (decimals == 0 && text.indexOf('.') == -1 && text.indexOf('e') == -1 && text.indexOf('E') == -1) {
                long value = Long.parseLong(text.startsWith("+") ? text.substring(1) : text);
                if (length < 10) return (int) value;
                return value;
            }
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object parseDate(String text) {
        // Expects eight digits, year then month then day; clear resets the time fields, so the
        // result is midnight in the default time zone.
        if (text.length() != 8) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4, 6)) - 1, Integer.parseInt(text.substring(6, 8)));
            return calendar.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
