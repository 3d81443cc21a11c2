package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes a dBase III table (.dbf). Columns are added first; then each row is filled with the set
 * methods and written with writeRow. The header holds the row count, so the file is written on
 * close.
 */
public final class DBaseFileWriter implements AutoCloseable {
    private final File file;
    private final OutputStream outputStream;
    private final String fileName;
    private final Charset charset;
    private final TimeZone timeZone;
    private final ByteArrayOutputStream rows = new ByteArrayOutputStream();
    private DBaseColumn[] columns = new DBaseColumn[0];
    private int recordLength = 1; // deletion flag
    private byte[] row = null;
    private int rowCount = 0;

    /**
     * timeZone gives the date of last update in the header.
     */
    public DBaseFileWriter(File file, Charset charset, TimeZone timeZone) {
        if (file == null) throw new IllegalArgumentException("file == null");
        this.file = file;
        this.outputStream = null;
        this.fileName = file.getPath();
        this.charset = charset;
        this.timeZone = timeZone;
    }

    /**
     * Writes the table to the stream at close; the stream itself is left open. fileName is for
     * messages.
     */
    public DBaseFileWriter(OutputStream outputStream, String fileName, Charset charset, TimeZone timeZone) {
        if (outputStream == null) throw new IllegalArgumentException("outputStream == null");
        this.file = null;
        this.outputStream = outputStream;
        this.fileName = fileName;
        this.charset = charset;
        this.timeZone = timeZone;
    }

    /**
     * Adds a column like each of the given ones (name, type, length and decimals), in order, and
     * returns the added columns, which are the ones to set values for.
     */
    public DBaseColumn[] addColumnsBasedOn(DBaseColumn[] dictionary) {
        final DBaseColumn[] res = new DBaseColumn[dictionary.length];
        for (int i = 0; i < dictionary.length; i++) {
            final DBaseColumn template = dictionary[i];
            res[i] = addColumn(template.getName(), template.getTypeCode(), template.getLength(), template.getDecimalCount());
        }
        return res;
    }

    /**
     * A numeric (N) column of length characters, decimals of them after the point. Names are cut
     * to the 10 characters dBase allows.
     */
    public DBaseColumn addNumericColumn(String name, int length, int decimals) {
        return addColumn(name, 'N', length, decimals);
    }

    private DBaseColumn addColumn(String name, char type, int length, int decimals) {
        if (row != null) throw new IllegalStateException("Columns can not be added after the first value");
        if (length < 1 || length > 254) throw new IllegalArgumentException("length " + length);
        final DBaseColumn column = new DBaseColumn(name.length() > 10 ? name.substring(0, 10) : name, type, length, decimals, recordLength);
        columns = Arrays.copyOf(columns, columns.length + 1);
        columns[columns.length - 1] = column;
        recordLength += length;
        return column;
    }

    /**
     * The value right aligned in the column; missingValue leaves the field blank (no value).
     */
    public void setInteger(DBaseColumn column, int value, int missingValue) throws IOException {
        final byte[] row = getRow();
        if (value == missingValue) return;
        final String text = Integer.toString(value);
        if (text.length() > column.getLength())
            throw new IOException("Value " + value + " does not fit in column " + column + " of " + column.getLength() + " characters");
        final byte[] bytes = text.getBytes(charset);
        System.arraycopy(bytes, 0, row, column.getOffset() + column.getLength() - bytes.length, bytes.length);
    }

    /**
     * The number of rows that will be written. The header takes the count of the rows written,
     * at close, so this only has to agree with it.
     */
    public void setRows(int rows) {
        if (rows < 0) throw new IllegalArgumentException("rows < 0");
    }

    /**
     * Ends the column definitions; the header itself is written at close.
     */
    public void writeHeader() {
        getRow();
    }

    /**
     * The value right aligned with the column's decimals, fewer when it does not fit otherwise; NaN
     * leaves the field blank (no value).
     */
    public void setDouble(DBaseColumn column, double value) throws IOException {
        final byte[] row = getRow();
        if (Double.isNaN(value)) return;
        String text = String.format(java.util.Locale.US, "%." + column.getDecimalCount() + "f", value);
        for (int decimals = column.getDecimalCount() - 1; text.length() > column.getLength() && decimals >= 0; decimals--)
            text = String.format(java.util.Locale.US, "%." + decimals + "f", value);
        if (text.length() > column.getLength())
            throw new IOException("Value " + value + " does not fit in column " + column + " of " + column.getLength() + " characters");
        final byte[] bytes = text.getBytes(charset);
        System.arraycopy(bytes, 0, row, column.getOffset() + column.getLength() - bytes.length, bytes.length);
    }

    /**
     * The value scaled by the column's decimals (value 12345 with 2 decimals is 123.45), right
     * aligned; missingValue leaves the field blank (no value).
     */
    public void setScaledValue(DBaseColumn column, long value, long missingValue) throws IOException {
        getRow();
        if (value == missingValue) return;
        setRightAligned(column, java.math.BigDecimal.valueOf(value, column.getDecimalCount()).toPlainString(), value);
    }

    /**
     * The time as yyyyMMddHHmmss (yyyyMMdd for a date column) in the time zone of this writer;
     * missingValue leaves the field blank (no value).
     */
    public void setTimeStamp(DBaseColumn column, long time, long missingValue) throws IOException {
        getRow();
        if (time == missingValue) return;
        final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(column.getTypeCode() == 'D' ? "yyyyMMdd" : "yyyyMMddHHmmss");
        format.setTimeZone(timeZone);
        setRightAligned(column, format.format(new java.util.Date(time)), time);
    }

    /**
     * T or F.
     */
    public void setBoolean(DBaseColumn column, boolean value) {
        getRow()[column.getOffset()] = (byte) (value ? 'T' : 'F');
    }

    /**
     * The text left aligned, cut to the column's length in bytes; null leaves the field blank.
     */
    public void setString(DBaseColumn column, String value) {
        final byte[] row = getRow();
        if (value == null) return;
        final byte[] bytes = value.getBytes(charset);
        System.arraycopy(bytes, 0, row, column.getOffset(), Math.min(bytes.length, column.getLength()));
    }

    private void setRightAligned(DBaseColumn column, String text, long value) throws IOException {
        if (text.length() > column.getLength())
            throw new IOException("Value " + value + " does not fit in column " + column + " of " + column.getLength() + " characters");
        final byte[] bytes = text.getBytes(charset);
        System.arraycopy(bytes, 0, getRow(), column.getOffset() + column.getLength() - bytes.length, bytes.length);
    }

    /**
     * The end-of-file mark is written at close.
     */
    public void writeEndOfFileMark() {
    }

    /**
     * Appends the current row and starts a new, blank one.
     */
    public void writeRow() {
        rows.write(getRow(), 0, recordLength);
        rowCount++;
        Arrays.fill(row, (byte) ' ');
    }

    private byte[] getRow() {
        if (row == null) {
            row = new byte[recordLength];
            Arrays.fill(row, (byte) ' ');
        }
        return row;
    }

    @Override
    public void close() throws IOException {
        if (file == null) {
            write(outputStream);
            outputStream.flush();
            return;
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            write(out);
        }
    }

    private void write(OutputStream out) throws IOException {
        out.write(createHeader());
        rows.writeTo(out);
        out.write(0x1A); // end of file
    }

    private byte[] createHeader() {
        final int headerLength = 32 + 32 * columns.length + 1;
        final byte[] header = new byte[headerLength];
        header[0] = 0x03; // dBase III without memo
        final Calendar calendar = Calendar.getInstance(timeZone);
        header[1] = (byte) (calendar.get(Calendar.YEAR) - 1900);
        header[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        header[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        putLittleEndian(header, 4, rowCount, 4);
        putLittleEndian(header, 8, headerLength, 2);
        putLittleEndian(header, 10, recordLength, 2);
        for (int i = 0; i < columns.length; i++) {
            final DBaseColumn column = columns[i];
            final int pos = 32 + 32 * i;
            final byte[] name = column.getName().getBytes(charset);
            System.arraycopy(name, 0, header, pos, Math.min(10, name.length));
            header[pos + 11] = (byte) column.getTypeCode();
            header[pos + 16] = (byte) column.getLength();
            header[pos + 17] = (byte) column.getDecimalCount();
        }
        header[headerLength - 1] = 0x0D; // end of the column descriptions
        return header;
    }

    private static void putLittleEndian(byte[] bytes, int pos, int value, int count) {
        for (int i = 0; i < count; i++)
            bytes[pos + i] = (byte) (value >>> (8 * i));
    }

    @Override
    public String toString() {
        return fileName;
    }
}
