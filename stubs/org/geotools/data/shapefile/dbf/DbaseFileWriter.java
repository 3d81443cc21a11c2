// Stands in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileWriter (GeoTools is not served
// by a registry): writes the header, then one record per write (values in column order, numbers
// right-aligned with the column's decimals, text left-aligned and cut to the column length), and
// the end-of-file mark on close.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DbaseFileWriter {

    private final DbaseFileHeader header;
    private final WritableByteChannel channel;
    private final Charset charset;

    public DbaseFileWriter(DbaseFileHeader header, WritableByteChannel out) throws IOException {
        this(header, out, Charset.forName("ISO-8859-1"));
    }

    public DbaseFileWriter(DbaseFileHeader header, WritableByteChannel out, Charset charset) throws IOException {
        this.header = header;
        this.channel = out;
        this.charset = charset;
        header.writeHeader(out);
    }

    public void write(Object[] record) throws IOException {
        int n = header.getNumFields();
        if (record.length != n) throw new DbaseFileException("Wrong number of fields " + record.length + " expected " + n);
        byte[] bytes = new byte[header.getRecordLength()];
        Arrays.fill(bytes, (byte) ' ');
        int pos = 1;
        for (int i = 0; i < n; i++) {
            int length = header.getFieldLength(i);
            byte[] field = format(record[i], header.getFieldType(i), length, header.getFieldDecimalCount(i)).getBytes(charset);
            System.arraycopy(field, 0, bytes, pos, Math.min(length, field.length));
            pos += length;
        }
        write(ByteBuffer.wrap(bytes));
    }

    private static String format(Object value, char type, int length, int decimalCount) {
        if (value == null) return "";
        switch (type) {
            case 'N':
            case 'F': {
                if (!(value instanceof Number)) return "";
                Number number = (Number) value;
                if (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue())) return "";
                String text = decimalCount == 0 && !(value instanceof Float || value instanceof Double)
                    ? Long.toString(number.longValue())
                    : String.format(Locale.US, "%." + decimalCount + "f", number.doubleValue());
                if (text.length() > length) text = text.substring(0, length);
                StringBuilder builder = new StringBuilder(length);
                for (int i = text.length(); i < length; i++) builder.append(' ');
                return builder.append(text).toString();
            }
            case 'L':
                return value instanceof Boolean && (Boolean) value ? "T" : "F";
            case 'D':
                return value instanceof Date ? new SimpleDateFormat("yyyyMMdd").format((Date) value) : "";
            default:
                return value.toString();
        }
    }

    private void write(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) channel.write(buffer);
    }

    public void close() throws IOException {
        write(ByteBuffer.wrap(new byte[]{0x1A}));
    }
}
