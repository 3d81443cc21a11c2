package nl.ixvodex.util.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads a dBase (.dbf) file: the column descriptors of the header, then one record after the
 * other. Deleted records are skipped. Values come as the trimmed text of the field; getDate reads
 * a date field (yyyyMMdd) in the time zone given.
 */
public final class DBaseFileReader implements AutoCloseable {
    private final DataInputStream in;
    private final String fileName;
    private final Charset charset;
    private final TimeZone timeZone;
    private final DBaseColumn[] columns;
    private final int recordCount;
    private final byte[] record;
    private int recordsRead = 0;

    /**
     * Reads the dbf file; close() closes it.
     */
    public DBaseFileReader(java.io.File file, Charset charset, TimeZone timeZone) throws IOException {
        this(new java.io.BufferedInputStream(new java.io.FileInputStream(file)), file.getPath(), charset, timeZone, true);
    }

    public DBaseFileReader(InputStream inputStream, String fileName, Charset charset, TimeZone timeZone) throws IOException {
        this(inputStream, fileName, charset, timeZone, false);
    }

    private DBaseFileReader(InputStream inputStream, String fileName, Charset charset, TimeZone timeZone, boolean closeOnFailure) throws IOException {
        this.in = new DataInputStream(inputStream);
        this.fileName = fileName;
        this.charset = charset;
        this.timeZone = timeZone;
        try {
            final byte[] header = new byte[32];
            in.readFully(header);
            recordCount = littleEndianInt(header, 4);
            final int headerLength = littleEndianShort(header, 8);
            final int recordLength = littleEndianShort(header, 10);
            // field descriptors of 32 bytes each, ended by 0x0D
            final byte[] descriptors = new byte[headerLength - 32];
            in.readFully(descriptors);
            final List<DBaseColumn> list = new ArrayList<>();
            int offset = 1; // the deletion flag comes first in a record
            for (int pos = 0; pos + 32 <= descriptors.length && descriptors[pos] != 0x0D; pos += 32) {
                int nameLength = 0;
                while (nameLength < 11 && descriptors[pos + nameLength] != 0) nameLength++;
                final String name = new String(descriptors, pos, nameLength, charset).trim();
                final char type = (char) descriptors[pos + 11];
                final int length = descriptors[pos + 16] & 0xFF;
                final int decimalCount = descriptors[pos + 17] & 0xFF;
                list.add(new DBaseColumn(name, type, length, decimalCount, offset));
                offset += length;
            }
            columns = list.toArray(new DBaseColumn[0]);
            record = new byte[recordLength];
        } catch (Throwable e) {
            if (closeOnFailure) {
                try {
                    inputStream.close();
                } catch (IOException closeFailure) {
                    e.addSuppressed(closeFailure);
                }
            }
            throw e;
        }
    }

    private static int littleEndianInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8 | (bytes[pos + 2] & 0xFF) << 16 | (bytes[pos + 3] & 0xFF) << 24;
    }

    private static int littleEndianShort(byte[] bytes, int pos) {
        return (bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The number of columns.
     */
    public int getColumns() {
        return columns.length;
    }

    public DBaseColumn getColumn(int index) {
        return columns[index];
    }

    /**
     * The SQL type the column reads as: VARCHAR for text, INTEGER for whole numbers of up to 9
     * digits, DOUBLE for other numbers, TIMESTAMP for dates and BOOLEAN for logicals.
     */
    public static int getSqlType(DBaseColumn column) {
        switch (column.getTypeCode()) {
            case 'N':
                return column.getDecimalCount() == 0 && column.getLength() <= 9 ? java.sql.Types.INTEGER : java.sql.Types.DOUBLE;
            case 'F':
            case 'O':
                return java.sql.Types.DOUBLE;
            case 'D':
            case '@':
            case 'T':
                return java.sql.Types.TIMESTAMP;
            case 'L':
                return java.sql.Types.BOOLEAN;
            default:
                return java.sql.Types.VARCHAR;
        }
    }

    public static int getLength(DBaseColumn column) {
        return column.getLength();
    }

    public static int getDecimalCount(DBaseColumn column) {
        return column.getDecimalCount();
    }

    /**
     * Moves to the next record that is not deleted; false at the end.
     */
    public boolean next() throws IOException {
        while (recordsRead < recordCount) {
            in.readFully(record);
            recordsRead++;
            if (record[0] != '*') return true;
        }
        return false;
    }

    /**
     * The trimmed text of the field in the current record, null when it is blank.
     */
    public String getString(DBaseColumn column) {
        final String s = new String(record, column.getOffset(), column.getLength(), charset).trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * The date of a date field as millis, Long.MIN_VALUE when it is blank. A time stamp field
     * (written by DBaseFileWriter.setTimeStamp) holds yyyyMMddHHmmss.
     */
    public long getDate(DBaseColumn column) throws IOException {
        final String s = getString(column);
        if (s == null) return Long.MIN_VALUE;
        final SimpleDateFormat format = new SimpleDateFormat(s.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMdd");
        format.setTimeZone(timeZone);
        try {
            return format.parse(s).getTime();
        } catch (ParseException e) {
            throw new IOException("Invalid date " + s + " in " + fileName, e);
        }
    }

    /**
     * The column with this name (not case sensitive), null when there is none.
     */
    public DBaseColumn getColumn(String name) {
        for (DBaseColumn column : columns) {
            if (column.getName().equalsIgnoreCase(name)) return column;
        }
        return null;
    }

    /**
     * The number of records in the header, deleted ones included.
     */
    public int getRows() {
        return recordCount;
    }

    /**
     * The 0-based index of the current record in the file, -1 before the first next().
     */
    public int getCurrentRow() {
        return recordsRead - 1;
    }

    /**
     * The file name as given to the constructor, for messages.
     */
    public String getVirtualFileName() {
        return fileName;
    }

    /**
     * The number in the field, NaN when it is blank or not a number.
     */
    public double getDouble(DBaseColumn column) {
        final String s = getString(column);
        if (s == null) return Double.NaN;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * A logical field: T, Y or 1 is true, F, N or 0 is false; blank or ? is null.
     */
    public Boolean getBoolean(DBaseColumn column) {
        final String s = getString(column);
        if (s == null) return null;
        switch (Character.toUpperCase(s.charAt(0))) {
            case 'T':
            case 'Y':
            case '1':
                return Boolean.TRUE;
            case 'F':
            case 'N':
            case '0':
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /**
     * The date of a date field as millis, fallbackTime when it is blank.
     */
    public long getTimeStamp(DBaseColumn column, long fallbackTime) throws IOException {
        final long time = getDate(column);
        return time == Long.MIN_VALUE ? fallbackTime : time;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
