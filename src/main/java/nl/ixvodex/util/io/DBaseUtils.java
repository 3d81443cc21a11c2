package nl.ixvodex.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * dBase helpers.
 */
public final class DBaseUtils {
    /**
     * The charset dBase text fields are written in when nothing else is asked for.
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.ISO_8859_1;

    private DBaseUtils() {
    }

    /**
     * A column description for DBaseFileWriter.addColumnsBasedOn. Text columns are length
     * characters wide; numeric columns as wide as the widest of minimum and maximum with decimals
     * digits after the point; double columns hold a number of up to 20 characters, time stamps
     * yyyyMMddHHmmss, dates yyyyMMdd and logicals T or F. The column and values given (a column to
     * extend, the values seen so far) may be null.
     */
    public static DBaseColumn createColumn(DBaseColumnType type, DBaseColumn column, String name, boolean nullable, nl.ixvodex.util.UniqueList values,
                                           int length, int decimals, long minimum, long maximum) {
        switch (type) {
            case NUMERIC:
                final int digits = Math.max(Long.toString(minimum).length(), Long.toString(maximum).length());
                return new DBaseColumn(name, type.getCode(), Math.max(length, digits + (decimals > 0 ? decimals + 1 : 0)), decimals, 0);
            case DOUBLE:
                return new DBaseColumn(name, type.getCode(), 20, Math.max(decimals, 10), 0);
            case TIME_STAMP:
                return new DBaseColumn(name, type.getCode(), 14, 0, 0);
            case DATE:
                return new DBaseColumn(name, type.getCode(), 8, 0, 0);
            case LOGICAL:
                return new DBaseColumn(name, type.getCode(), 1, 0, 0);
            default:
                return new DBaseColumn(name, type.getCode(), Math.min(254, Math.max(length, 1)), 0, 0);
        }
    }

    /**
     * The number in the text scaled by 10^decimals ("1.5" with 2 decimals is 150); missingValue for
     * blank text. Throws NumberFormatException when the text is no number or the scaled value
     * is no whole number.
     */
    public static long parseValue(String text, int decimals, long missingValue) {
        if (text == null || text.trim().isEmpty()) return missingValue;
        return new java.math.BigDecimal(text.trim()).movePointRight(decimals).longValueExact();
    }

    public static String[] getColumnNames(DBaseFileReader reader) {
        final String[] res = new String[reader.getColumns()];
        for (int i = 0; i < res.length; i++) res[i] = reader.getColumn(i).getName();
        return res;
    }

    /**
     * Writes the CSV file (first line the column names, values separated by commas, a value may
     * stand between double quotes) as a dBase file. A column whose values are all numbers (or
     * empty) becomes a numeric field, any other a character field as wide as its longest value.
     * Column names are cut to the 10 characters dBase allows.
     */
    public static void convertCsvToDBase(File csvFile, Charset csvCharset, OutputStream out, String dbaseFileName, Charset dbaseCharset) throws IOException {
        final List<String[]> rows = new ArrayList<>();
        String[] names;
        try (BufferedReader reader = Files.newBufferedReader(csvFile.toPath(), csvCharset)) {
            final String header = reader.readLine();
            if (header == null) throw new IOException("Empty csv file " + csvFile + " for " + dbaseFileName);
            names = splitCsvLine(header);
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().isEmpty()) continue;
                rows.add(splitCsvLine(line));
            }
        }
        final int n = names.length;
        final boolean[] numeric = new boolean[n];
        final int[] lengths = new int[n];
        final int[] decimals = new int[n];
        for (int i = 0; i < n; i++) {
            numeric[i] = true;
            lengths[i] = 1;
            for (String[] row : rows) {
                final String value = i < row.length ? row[i].trim() : "";
                lengths[i] = Math.max(lengths[i], value.getBytes(dbaseCharset).length);
                if (value.isEmpty()) continue;
                try {
                    Double.parseDouble(value);
                    final int dot = value.indexOf('.');
                    if (dot != -1) decimals[i] = Math.max(decimals[i], value.length() - dot - 1);
                } catch (NumberFormatException e) {
                    numeric[i] = false;
                }
            }
            lengths[i] = Math.min(lengths[i], 254);
            if (!numeric[i]) decimals[i] = 0;
        }

        final int headerLength = 32 + 32 * n + 1;
        int recordLength = 1;
        for (int length : lengths) recordLength += length;
        final byte[] header = new byte[headerLength];
        header[0] = 0x03;
        final Calendar now = Calendar.getInstance();
        header[1] = (byte) (now.get(Calendar.YEAR) - 1900);
        header[2] = (byte) (now.get(Calendar.MONTH) + 1);
        header[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        putInt(header, 4, rows.size());
        putShort(header, 8, headerLength);
        putShort(header, 10, recordLength);
        for (int i = 0; i < n; i++) {
            final int pos = 32 + 32 * i;
            final String name = names[i].trim();
            final byte[] nameBytes = name.substring(0, Math.min(10, name.length())).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(nameBytes, 0, header, pos, nameBytes.length);
            header[pos + 11] = (byte) (numeric[i] ? 'N' : 'C');
            header[pos + 16] = (byte) lengths[i];
            header[pos + 17] = (byte) decimals[i];
        }
        header[headerLength - 1] = 0x0D;
        out.write(header);

        final byte[] record = new byte[recordLength];
        for (String[] row : rows) {
            java.util.Arrays.fill(record, (byte) ' ');
            int offset = 1;
            for (int i = 0; i < n; i++) {
                final String value = i < row.length ? row[i].trim() : "";
                final byte[] bytes = value.getBytes(dbaseCharset);
                final int length = Math.min(bytes.length, lengths[i]);
                // numbers stand right-aligned, text left-aligned
                System.arraycopy(bytes, 0, record, numeric[i] ? offset + lengths[i] - length : offset, length);
                offset += lengths[i];
            }
            out.write(record);
        }
        out.write(0x1A);
        out.flush();
    }

    private static String[] splitCsvLine(String line) {
        final List<String> values = new ArrayList<>();
        final StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') quoted = false;
                else value.append(c);
            } else if (c == '"') quoted = true;
            else if (c == ',') {
                values.add(value.toString());
                value.setLength(0);
            } else value.append(c);
        }
        values.add(value.toString());
        return values.toArray(new String[0]);
    }

    private static void putInt(byte[] bytes, int pos, int value) {
        putShort(bytes, pos, value);
        putShort(bytes, pos + 2, value >>> 16);
    }

    /**
     * Copies the dBase file src to dest: the records at rows (in that order; null for all of
     * them), with the columns renamed by columnNames (old name to new name; null or an unlisted
     * name keeps the name; a new name longer than the 10 bytes a dBase column name holds keeps the
     * old name). A dest with extension dbz is written gzip compressed.
     */
    public static void copy(File src, File dest, int[] rows, java.util.Map<String, String> columnNames) throws IOException {
        final byte[] bytes = Files.readAllBytes(src.toPath());
        if (bytes.length < 32) throw new IOException("Not a dBase file " + src);
        final int recordCount = getInt(bytes, 4);
        final int headerLength = (bytes[8] & 0xFF) | (bytes[9] & 0xFF) << 8;
        final int recordLength = (bytes[10] & 0xFF) | (bytes[11] & 0xFF) << 8;
        if (headerLength > bytes.length || (long) headerLength + (long) recordCount * recordLength > bytes.length)
            throw new IOException("Truncated dBase file " + src);
        final byte[] header = java.util.Arrays.copyOf(bytes, headerLength);
        if (columnNames != null) {
            for (int pos = 32; pos + 32 <= headerLength && header[pos] != 0x0D; pos += 32) {
                int n = 0;
                while (n < 11 && header[pos + n] != 0) n++;
                final String name = new String(header, pos, n, StandardCharsets.ISO_8859_1);
                final String newName = columnNames.get(name);
                if (newName == null || newName.equals(name)) continue;
                final byte[] newNameBytes = newName.getBytes(StandardCharsets.ISO_8859_1);
                if (newNameBytes.length > 10) continue;
                java.util.Arrays.fill(header, pos, pos + 11, (byte) 0);
                System.arraycopy(newNameBytes, 0, header, pos, newNameBytes.length);
            }
        }
        final int n = rows == null ? recordCount : rows.length;
        putInt(header, 4, n);
        final boolean gzip = "dbz".equalsIgnoreCase(nl.ixvodex.util.FileUtils.getFileExt(dest.getPath()));
        try (OutputStream fileOut = new java.io.BufferedOutputStream(Files.newOutputStream(dest.toPath()));
             OutputStream out = gzip ? new java.util.zip.GZIPOutputStream(fileOut) : fileOut) {
            out.write(header);
            for (int i = 0; i < n; i++) {
                final int row = rows == null ? i : rows[i];
                if (row < 0 || row >= recordCount) throw new IOException("Row " + row + " not in " + src);
                out.write(bytes, headerLength + row * recordLength, recordLength);
            }
            out.write(0x1A);
        }
    }

    private static int getInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8 | (bytes[pos + 2] & 0xFF) << 16 | (bytes[pos + 3] & 0xFF) << 24;
    }

    private static void putShort(byte[] bytes, int pos, int value) {
        bytes[pos] = (byte) value;
        bytes[pos + 1] = (byte) (value >>> 8);
    }
}
