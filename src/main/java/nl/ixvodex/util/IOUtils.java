/*
 * Static helpers for moving bytes and chars between streams, readers, writers and files. They
 * provide copy loops, read and skip loops that repeat short reads until a count or the end of
 * input, text decoding that takes its charset from a BOM, an XML declaration or an HTML doctype,
 * and gzip sniffing. The parse and write entry points pick a path from the parser or serializer
 * interface the given object implements, and wrap the raw stream in charset-detecting readers or
 * writers, a buffered stream or a temporary file. Some helpers close the stream they are given
 * (readChunks, readBytes, copyAndCloseStreams, readText with a Reader, writeBytes) and others
 * leave that to the caller, so check each one before reusing a stream. The Interruptible variants
 * pass a value through ThreadUtils.checkInterrupted between steps.
 */
package nl.ixvodex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.BinarySerializer;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.io.VirtualInputDir;
import nl.ixvodex.util.io.VirtualOutputDir;
import nl.ixvodex.util.io.VirtualOutputDirConsumer;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class IOUtils {
    // Line separator
    public static final String LINE_SEPARATOR;

    static {
        // The separator is captured by printing an empty line into a StringWriter, so
        // LINE_SEPARATOR equals whatever PrintWriter.println emits on this platform, for example
        // "\r\n" on Windows and "\n" elsewhere.
        StringWriter stringWriter = new StringWriter(2);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();
        printWriter.close();
        LINE_SEPARATOR = stringWriter.toString();
    }

    // Byte utils
    public static final byte[] UTF8_BOM = {(byte) 239, (byte) 187, (byte) 191};
    /**
     * Charset.forName would throw during class initialisation for an unsupported name, but UTF-8,
     * US-ASCII and ISO-8859-1 are charsets every Java platform must provide.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * toString and toBytes compare against this exact instance with ==, so only callers passing
     * ASCII_CHARSET itself get their per-byte fast path.
     */
    public static final Charset ASCII_CHARSET = Charset.forName("ASCII");
    public static final Charset LATIN_CHARSET = Charset.forName("ISO-8859-1");

    // Null stream
    public static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        public void write(int b) throws IOException {
        }
    };


    private IOUtils() {
    }

    // === Copy ===

    public static void copy(final File source, final OutputStream output, final byte[] buffer) throws IOException {
        // The file stream is closed by try-with-resources, while output is left open and unflushed
        // for the caller.
        try (InputStream input = FileUtils.newInputStream(source)) {
            copy(input, output, buffer);
        }
    }

    /** Copies input to output and closes both, also when the copy fails. */
    public static long copyAndCloseStreams(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        // Try-with-resources closes output first and then input; if the copy already failed, a
        // close exception is attached to it as suppressed.
        try (InputStream in = input; OutputStream out = output) {
            return copy(in, out, buffer);
        }
    }

    public static long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        // A zero-length buffer is rejected because read on it returns 0, which the > 0 loop test
        // below would take as the end of the stream.
        Arguments.require.notNull(input).notNull(output).notNull(buffer).notEquals(0, buffer.length);

        long copied = 0;
        int count;
        // The loop ends on -1 at the end of the stream; with a non-empty buffer InputStream.read
        // blocks rather than returning 0. Output is neither flushed nor closed here.
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
            copied += count;
        }
        return copied;
    }

    public static long copyInterruptible(final InputStream source, final OutputStream target, final byte[] buffer)
            throws IOException {
        Arguments.require.notNull(source).notNull(target).notNull(buffer).notEquals(0, buffer.length);

        long copied = 0;
        long ni = Long.MIN_VALUE;
        while (true) {
            try {
                // Asking for no more than available() reports keeps each read from blocking for
                // data that is not there yet, so the interrupt check runs between chunks. When 0
                // is reported, one byte is requested so the loop can still make progress and
                // detect the end. Example: with available() 5000 and a 2048 buffer, 2048 bytes are
                // requested; with available() 0, one byte.
                int available = Math.min(source.available(), buffer.length);
                if (available == 0) available = 1;

                final int c = source.read(buffer, 0, available);
                assert (c != 0);
                if (c == -1) break;

                target.write(buffer, 0, c);
                copied += c;
                // ni carries state from one checkInterrupted call to the next, starting from
                // Long.MIN_VALUE.
                ni = ThreadUtils.checkInterrupted(ni);
            } catch (ClosedByInterruptException e) {
                throw new Interruption();
            }
        }

        return copied;
    }


    public static long copy(Reader reader, Writer writer, char[] buffer) throws IOException {
        // A zero-length buffer is rejected for the same reason as in the byte copy: read would
        // return 0 and end the loop at once. The writer is neither flushed nor closed.
        Arguments.require.notNull(reader).notNull(writer).notNull(buffer).notEquals(0, buffer.length);

        long copied = 0;
        int count;
        while ((count = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, count);
            copied += count;
        }
        return copied;
    }


    // === Text IO ===

    public static void writeText(final OutputStream out, final Charset charset, final String content) throws IOException {
        // Closing the writer in the try block flushes its encoded bytes before the method returns;
        // out is passed through an UncloseableOutputStream wrapper rather than directly.
        try (OutputStreamWriter writer = new OutputStreamWriter(new UncloseableOutputStream(out), charset)) {
            writeText(writer, content);
        }
    }

    public static void writeText(final OutputStream out, final String content) throws IOException {
        // The charset is sniffed from the first 200 chars of content: the encoding in an XML
        // declaration, an HTML doctype's charset, or otherwise the platform default. Any detection
        // failure also falls back to the default, through the catch in getCharset(String,
        // Charset).
        final Charset charset = getCharset(TextUtils.left(content, 200), Charset.defaultCharset());
        try (OutputStreamWriter writer = new OutputStreamWriter(new UncloseableOutputStream(out), charset);) {
            writeText(writer, content);
        }
    }

    public static void writeText(final Writer writer, String content) throws IOException {
        // Newlines are converted only when the content contains no LINE_SEPARATOR yet, so text
        // already in the platform form is not expanded twice. Example on Windows: "a\nb" becomes
        // "a\r\nb", while "a\r\nb\nc" is written unchanged because it already contains "\r\n".
        if (!content.contains(LINE_SEPARATOR))
            content = TextUtils.replaceAll(content, "\n", LINE_SEPARATOR);
        writer.write(content);
    }

    public static String tryReadTextFully(InputStream in, int n) throws IOException {
        // Decodes only the bytes that arrived, using the platform default charset. Example: a
        // stream with 3 bytes left and n 10 gives a string built from those 3 bytes.
        final byte[] buffer = new byte[n];
        final int c = tryReadFully(in, buffer, 0, n);
        if (c == -1) return "";
        return new String(buffer, 0, c);
    }

    /**
     * Requires all n bytes, throwing EOFException otherwise, and treats the first zero byte as a
     * terminator. Example: the bytes 'a','b',0,'x' with n 4 give "ab"; with no zero byte, all 4
     * bytes are decoded.
     */
    public static String readTextFully(InputStream in, int n) throws IOException {
        final byte[] buffer = new byte[n];
        readFully(in, buffer);
        final int c = ByteArrayUtils.indexOf(buffer, (byte) 0);
        return new String(buffer, 0, c == -1 ? n : c);
    }

    public static String readText(final InputStream in, final String fileDescription) throws IOException {
        // readBytes reads to the end and closes in. The result is then decoded with the platform
        // default as the fallback charset, and one trailing line ending is removed.
        final byte[] buffer = readBytes(in);
        return readText(buffer, fileDescription);
    }

    public static String readText(final InputStream in, final String fileDescription, final Charset charset)
            throws IOException {
        return readText(readBytes(in), fileDescription, charset, true);
    }

    public static String readText(byte[] bytes, String fileDescription) throws IOException {
        return readText(bytes, fileDescription, Charset.defaultCharset(), true);
    }

    public static String readText(byte[] bytes, String fileDescription, Charset defaultCharset, boolean removeLineEnding)
            throws IOException {
        // A BOM, an XML declaration or an HTML doctype found in the bytes overrides
        // defaultCharset.
        Charset charset = getCharset(bytes, defaultCharset);

        // The three BOM bytes are skipped so they do not decode into a U+FEFF char at the start of
        // the text.
        final int offset = startsWithUtf8ByteOrderMark(bytes) ? 3 : 0;
        CharsetDecoder decoder = charset.newDecoder();
        // The char buffer has bytes.length positions, and any it does not fill stay zero; the
        // backward scan below relies on that to find where the decoded text ends.
        CharBuffer charBuffer = CharBuffer.allocate(bytes.length);
        final CoderResult coderResult = decoder.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset), charBuffer,
                false);
        // The decoder from newDecoder reports malformed or unmappable input instead of replacing
        // it, so bad bytes fail here with the description and the charset name.
        if (coderResult.isError()) {
            throw new IOException(coderResult + " in " + fileDescription + " using charset encoding " + charset.name());
        }

        final char[] b = charBuffer.array();
        int max = b.length;

        // The scan from the end finds the last non-zero char, which bounds the decoded text. NUL
        // chars at the very end of the decoded text itself are trimmed the same way. If every char
        // is zero, max stays at b.length.
        for (int i = b.length - 1; i >= 0; i--) {
            if (b[i] != 0) {
                max = i + 1;
                break;
            }
        }

        // Only one trailing line ending is removed: "\n", "\r\n" or "\r". Example: "a\r\n\r\n"
        // becomes "a\r\n", which the replacements below turn into "a\n".
        if (removeLineEnding) {
            if (max > 0 && b[max - 1] == '\n') max--; // Linux \n
            if (max > 0 && b[max - 1] == '\r') max--; // Windows \r\n   Mac \r
        }

        String data = new String(b, 0, max);
        // CRLF is replaced before a lone CR so that each Windows ending becomes one "\n" rather
        // than two.
        data = TextUtils.replaceAll(data, "\r\n", "\n");
        return TextUtils.replaceAll(data, "\r", "\n");
    }

    public static Charset getCharset(final byte[] bytes, final Charset defaultCharsetFallback) {
        Arguments.require.notNull(bytes);

        // The checks run in the order BOM, XML declaration, HTML doctype, and the first match
        // decides. A BOM therefore gives UTF-8 even when an XML declaration follows it.
        if (startsWithUtf8ByteOrderMark(bytes)) return UTF8_CHARSET;
        if (isXml(bytes, 0)) return getXmlCharSet(bytes, 0);
        if (isHtml(bytes, 0)) return getHtmlCharSet(bytes, 0);
        return defaultCharsetFallback;
    }

    public static Charset getCharset(final String text, final Charset defaultCharsetFallback) {
        Arguments.require.notNull(text);

        // Unlike the byte[] overload, this one catches every detection exception and returns the
        // fallback. That includes the exceptions Charset.forName throws for an unknown or
        // malformed encoding name.
        try {
            if (isXml(text)) return getXmlCharSet(text);
            if (isHtml(text)) return getHtmlCharSet(text);
            return defaultCharsetFallback;
        } catch (Exception ignored) {
            return defaultCharsetFallback;
        }
    }

    public static String readText(final Reader reader) throws IOException {
        // BufferedReader supplies readLine; the overload below closes it, which also closes
        // reader.
        return readText(new BufferedReader(reader));
    }

    public static String readText(final BufferedReader reader) throws IOException {
        try {
            final StringBuilder sb = new StringBuilder(16);
            String line;
            // Every line, including the last, gets "\n" appended after readLine strips its ending.
            // So "a\r\nb" yields "a\nb\n", and an empty reader yields "".
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    // === Binary IO ===

    public static void writeBytes(final OutputStream out, final byte[] bytes) throws IOException {
        // out is closed even when the write throws.
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static byte[] readBytes(final InputStream in) throws IOException {
        // The stream is read in 2048-byte chunks that are then joined into one array; readChunks
        // closes in.
        final byte[][] chunks = readChunks(in, 2048);
        return ByteArrayUtils.join(chunks);
    }

    public static byte[] readBytes(InputStreamFactory factory) throws IOException {
        try (InputStream inputStream = factory.createInputStream()) {
            return readBytes(inputStream);
        }
    }

    /**
     * Unlike readBytes, the copy checks for thread interruption between chunks, and in is closed
     * whether or not the copy succeeds.
     */
    public static byte[] readBytesInterruptible(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
        try {
            copyInterruptible(in, out, new byte[2048]);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[][] readChunks(final InputStream in, final int chunkSize) throws IOException {
        Arguments.require.notNull(in);

        // Each chunk is filled completely before the next one is allocated, so only the last chunk
        // can be short, and a short or zero count means the end of the stream. Example: 5000 bytes
        // with chunkSize 2048 give chunks of 2048, 2048 and 904. Exactly 4096 bytes give two full
        // chunks, and the following zero count returns them with no third chunk.
        List<byte[]> chunks = null;
        try {
            while (true) {
                byte[] buffer = new byte[chunkSize];
                int count = tryReadFully(in, buffer, 0, chunkSize);
                if (count == chunkSize) {
                    // The list is created only once a second chunk may be needed, so a stream that
                    // ends within the first chunk allocates no list.
                    if (chunks == null) chunks = new ArrayList<>(2);
                    chunks.add(buffer);
                } else if (count == 0) {
                    // An empty stream yields an empty array of chunks rather than null.
                    if (chunks == null) return Clasz.byteArrays.emptyArray();
                    else return Clasz.byteArrays.newArrayFrom(chunks);
                } else {
                    buffer = ByteArrayUtils.resize(buffer, count);
                    if (chunks == null) return new byte[][]{buffer};
                    else {
                        chunks.add(buffer);
                        return Clasz.byteArrays.newArrayFrom(chunks);
                    }
                }
            }
        } finally {
            // in is closed on every exit, including the returns from inside the loop.
            in.close();
        }
    }

    public static boolean startsWithUtf8ByteOrderMark(byte[] bytes) {
        // Compares the first three bytes with EF BB BF; an array shorter than three bytes never
        // matches.
        if (bytes.length < UTF8_BOM.length) return false;
        if (bytes[0] != UTF8_BOM[0]) return false;
        if (bytes[1] != UTF8_BOM[1]) return false;
        if (bytes[2] != UTF8_BOM[2]) return false;
        return true;
    }

    public static boolean isXml(byte[] bytes, int offset) {
        // Arrays with fewer than 5 bytes past offset are rejected. Otherwise the first five bytes
        // are decoded with the platform default charset and tested against "<?xml".
        if (bytes.length - offset < 5) return false;
        return isXml(new String(bytes, 0, 5));
    }

    public static boolean isXml(String text) {
        // A case-sensitive prefix test; null gives false.
        return text != null && text.startsWith("<?xml");
    }

    public static boolean isHtml(byte[] bytes, int offset) {
        // At least 15 bytes past offset are required. The first 15 are decoded with the platform
        // default charset, and the doctype prefix is matched ignoring case.
        if (bytes.length - offset < 15) return false;
        return isHtml(new String(bytes, 0, 15));
    }

    public static boolean isHtml(String text) {
        return text != null && TextUtils.startsWithIgnoreCase(text, "<!DOCTYPE html");
    }

    public static Charset getXmlCharSet(byte[] bytes, int offset) {
        if (bytes.length < 5) return Charset.defaultCharset();
        // Up to 200 bytes from offset are decoded with the platform default charset before the
        // declaration is searched.
        final String pre = new String(bytes, offset, Math.min(200, bytes.length - offset));
        return getXmlCharSet(pre);
    }

    public static Charset getXmlCharSet(String xmlText) {
        return getXmlCharSet(xmlText, UTF8_CHARSET);
    }

    public static Charset getXmlCharSet(String xmlText, Charset defaultCharsetFallback) {
        // Only the text between the first "<?" and the first "?>" is searched. With no encoding
        // attribute the fallback is returned (UTF-8 in the one-argument overload). When there is
        // no declaration, or no text is found between quotes, the platform default is returned. A
        // name that is found goes to Charset.forName, which throws if the charset is unknown.
        final int b = xmlText.indexOf("<?");
        final int e = xmlText.indexOf("?>");
        if (b > -1 && e > -1) {
            final String xmlElement = xmlText.substring(b, e);
            final int index = xmlElement.indexOf("encoding");
            if (index == -1) {
                return defaultCharsetFallback;
            }
            final String result = TextUtils.getTextBetweenChars(xmlElement, '"', '"', index + 1);
            if (result == null) return Charset.defaultCharset();
            else return Charset.forName(result);
        }

        return Charset.defaultCharset();
    }

    public static Charset getHtmlCharSet(byte[] bytes, int offset) {
        if (bytes.length < 15) return Charset.defaultCharset();
        final String text = new String(bytes, offset, Math.min(200, bytes.length - offset));
        return getHtmlCharSet(text);
    }

    public static Charset getHtmlCharSet(String text) {
        // Lower-casing makes every test case-insensitive. A utf-8 charset, quoted or not, gives
        // UTF-8, and so does a text that starts with "<!doctype html>" and never mentions a
        // charset. Any other charset, for example charset=iso-8859-1, gives the platform default
        // rather than that charset.
        final String lowerCase = text.toLowerCase();
        if (lowerCase.contains("charset=utf-8")) return UTF8_CHARSET;
        if (lowerCase.contains("charset=\"utf-8\"")) return UTF8_CHARSET;
        if (lowerCase.startsWith("<!doctype html>")) {
            if (!lowerCase.contains("charset")) return UTF8_CHARSET;
        }

        return Charset.defaultCharset();
    }

    // === String array ===

    public static String[] readAllLines(BufferedReader reader) throws IOException {
        // Reads to the end; the reader is left open.
        final ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return Clasz.strings.newArrayFrom(lines);
    }

    public static String readAll(final Reader reader) throws IOException {
        // Unlike toString(Reader, char[]), this method does not close the reader.
        final StringWriter writer = new StringWriter(10);
        copy(reader, writer, new char[1024]);
        return writer.toString();
    }

    public static String toString(final Reader reader, char[] buffer) throws IOException {
        // A null reader gives null. Otherwise the reader is closed once it has been read, even
        // when the copy fails.
        if (reader == null) return null;
        try {
            final StringWriter writer = new StringWriter(10);
            copy(reader, writer, buffer);
            return writer.toString();
        } finally {
            reader.close();
        }
    }

    public static String[] readLines(BufferedReader reader, final int maxLines) throws IOException {
        // A maxLines of zero or less never equals the size after an add, so every line is read.
        // Otherwise reading stops right after line maxLines, and the remaining lines stay unread
        // in the reader.
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
            if (lines.size() == maxLines) break;
        }

        return Clasz.strings.newArrayFrom(lines);
    }


    // readFully

    public static byte[] readBytes(final InputStream in, final int n) throws IOException {
        // Returns exactly n bytes or throws EOFException; n of 0 gives an empty array without
        // reading.
        byte[] buffer = new byte[n];
        readFully(in, buffer);
        return buffer;
    }

    public static void readFully(final InputStream in, final byte[] buffer) throws IOException {
        readFully(in, buffer, 0, buffer.length);
    }

    public static void readFully(final InputStream in, final byte[] buffer, final int off, final int len) throws IOException {
        // A short read at the end of the stream becomes EOFException, and the bytes read so far
        // stay in buffer.
        int c = tryReadFully(in, buffer, off, len);
        if (c != len) throw new EOFException();
    }

    public static int tryReadFully(final InputStream in, final byte[] buffer, final int off, final int len) throws IOException {
        // Repeats read until len bytes have arrived or the stream ends, and returns the count. It
        // never returns -1, so an empty stream gives 0. Example: a stream that delivers 3 and then
        // 4 bytes before ending, read with len 10, returns 7.
        if (len == 0) return 0;
        try {
            int total = 0;
            while (total < len) {
                int count = in.read(buffer, off + total, len - total);
                assert (count != 0);
                if (count == -1) return total;
                total += count;
            }
            return total;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            Arguments.require.notNullArrayWithValidPosLength(buffer, off, len);
            throw e;
        }
    }

    // skipFully

    /**
     * Skips n chars, fewer only at the end of the reader; returns the number skipped.
     */
    public static int trySkipFully(final Reader in, final long n) throws IOException {
        int totalSkipped = 0;
        while (totalSkipped < n) {
            // Reader.skip can return 0 before the end of the reader. In that case a single read()
            // tells the end of the reader apart from a stalled skip, and the char it consumes is
            // counted.
            final long skipped = in.skip(n - totalSkipped);
            if (skipped <= 0) {
                if (in.read() == -1) return totalSkipped;
                totalSkipped++;
            } else {
                totalSkipped += skipped;
            }
        }
        return totalSkipped;
    }

    /**
     * Reads len chars, fewer only at the end of the reader; returns the number read.
     */
    public static int tryReadFully(final Reader in, final char[] buffer, final int off, final int len) throws IOException {
        int total = 0;
        while (total < len) {
            // A len of 0 returns 0 without reading. Unlike the InputStream overload, there is no
            // argument check after a failure.
            int count = in.read(buffer, off + total, len - total);
            if (count == -1) return total;
            total += count;
        }
        return total;
    }

    public static int trySkipFully(final InputStream in, final long n) throws IOException {
        // InputStream.skip can return 0, or a negative value, without being at the end of the
        // stream. The max clamps negatives, and a single read() then decides between the end and
        // progress. Example: 10 bytes requested while skip keeps returning 0 and 4 bytes remain:
        // four one-byte reads count 4, and the fifth read returns -1, so 4 is returned.
        if (n == 0) return 0;
        int totalSkipped = 0;
        while (totalSkipped < n) {
            final long skipped = Math.max(0, in.skip(n - totalSkipped));
            totalSkipped += skipped;
            if (skipped <= 0) {
                final int readOneByte = in.read(); // EOF?
                if (readOneByte == -1) return totalSkipped; // EOF reached
                else totalSkipped++;
            }
        }
        return totalSkipped;
    }

    public static long trySkipFullyDataInput(final DataInput in, final long n) throws IOException {
        // skipBytes takes an int, so each request is capped at Integer.MAX_VALUE. At the end of
        // input readByte throws EOFException, which is caught here so the partial count can be
        // returned.
        if (n == 0) return 0L;

        int totalSkipped = 0;
        while (totalSkipped < n) {
            final int skippedCurrent = Math.max(0, in.skipBytes((int) Math.min(Integer.MAX_VALUE, n - totalSkipped)));
            totalSkipped += skippedCurrent;
            if (skippedCurrent <= 0) {
                try {
                    in.readByte();
                    totalSkipped++;
                } catch (EOFException ignored) {
                    return totalSkipped;
                }
            }
        }
        return totalSkipped;
    }

    public static void readFullyInterruptible(final InputStream in, final byte[] buffer, final int off, final int len)
            throws IOException {
        // Any shortfall becomes EOFException; the bytes read so far stay in buffer.
        final int c = tryReadFullyInterruptible(in, buffer, off, len);
        if (c != len) throw new EOFException();
    }

    public static int tryReadFullyInterruptible(final InputStream in, final byte[] buffer, final int off, final int len)
            throws IOException {
        // Unlike tryReadFully, this method checks its arguments before reading.
        Arguments.require.notNullArrayWithValidPosLength(buffer, off, len);
        if (len == 0) return 0;

        int total = 0;
        long ni = Long.MIN_VALUE;
        while (true) {
            int count = in.read(buffer, off + total, len - total);
            assert (count != 0);
            if (count == -1) return total;

            total += count;
            // Returning as soon as len is reached skips the interrupt check after the final read;
            // the check runs only between partial reads.
            if (total == len) return total;
            ni = ThreadUtils.checkInterrupted(ni);
        }
    }

    public static void readFully(final RandomAccessFile source, final byte[] buffer) throws IOException {
        readFully(source, buffer, 0, buffer.length);
    }

    public static void readFully(final RandomAccessFile source, final byte[] buffer, final int off, final int len)
            throws IOException {
        final int c = read(source, buffer, off, len);
        // A -1 from read never equals len, so it becomes EOFException like any other shortfall.
        if (c != len) throw new EOFException();
    }

    public static int read(final RandomAccessFile source, final byte[] buffer, final int off, final int len)
            throws IOException {
        // Unlike tryReadFully, this returns -1 when the file is already at its end and nothing was
        // read, as RandomAccessFile.read does. A partial read that reaches the end returns the
        // partial count.
        Arguments.require.notNullArrayWithValidPosLength(buffer, off, len);
        if (len == 0) return 0;

        int total = 0;
        while (total < len) {
            int count = source.read(buffer, off + total, len - total);
            assert (count != 0);
            if (count == -1) return total == 0 ? -1 : total;
            total += count;
        }
        return total;
    }

    public static void skipFully(final InputStream in, final long n) throws IOException {
        // Works like trySkipFully, but reaching the end before n bytes throws EOFException. An n
        // of zero or less skips nothing.
        long totalSkipped = 0;
        while (totalSkipped < n) {
            final long skipped = in.skip(n - totalSkipped);
            totalSkipped += skipped;
            if (skipped <= 0) {
                final int b = in.read();
                if (b == -1) throw new EOFException();
                totalSkipped++;
            }
        }
    }

    public static void skipFullyDataInput(final DataInput in, final long n) throws IOException {
        // When skipBytes makes no progress, readByte advances one byte, and its EOFException at
        // the end of input propagates to the caller.
        long totalSkipped = 0;
        while (totalSkipped < n) {
            final long skipped = in.skipBytes((int) Math.min(Integer.MAX_VALUE, n - totalSkipped));
            totalSkipped += skipped;
            if (skipped <= 0) {
                in.readByte();
                totalSkipped++;
            }
        }
    }

    public static void skipFullyInterruptible(final InputStream in, final long n) throws IOException {
        // The loop ends exactly when totalSkipped reaches n. The interrupt check runs only after
        // the one-byte fallback read, not after skips that made progress.
        if (n == 0) return;

        long totalSkipped = 0;
        long ni = Long.MIN_VALUE;
        while (true) {
            final long skipped = in.skip(n - totalSkipped);
            totalSkipped += skipped;
            if (totalSkipped == n) return;

            if (skipped <= 0) {
                final int b = in.read();
                if (b == -1) throw new EOFException();
                ni = ThreadUtils.checkInterrupted(ni);
                totalSkipped++;
            }
        }
    }

    public static void skipInputFully(DataInput input, long n) throws IOException {
        // The same loop as skipFullyDataInput: int-capped requests, a readByte fallback when
        // skipBytes makes no progress, and EOFException at the end.
        long totalSkipped = 0;
        while (totalSkipped < n) {
            final int skipped = input.skipBytes((int) Math.min(n - totalSkipped, Integer.MAX_VALUE));
            totalSkipped += skipped;
            if (skipped <= 0) {
                input.readByte();
                totalSkipped++;
            }
        }
    }

    public static int skipLines(BufferedReader reader, int numLines) throws IOException {
        // Returns the number of lines actually skipped, which is fewer than numLines only when the
        // reader ends first.
        int i = 0;
        while (i < numLines) {
            String s = reader.readLine();
            if (s == null)
                return i;
            i++;
        }
        return i;
    }

    // Virtual dir

    public static VirtualInputDir createVirtualInputDir(final Map<String, byte[]> fileContentMap) {
        // The map is read at call time, so later changes to it are visible. A name missing from
        // the map gives null instead of an exception, and each call wraps the stored array in a
        // new ByteArrayInputStream, which does not copy the array.
        return new VirtualInputDir() {
            @Override
            public InputStream createInputStream(final String fileName) throws IOException {
                final byte[] bytes = fileContentMap.get(fileName);
                if (bytes == null) return null;
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public String[] listFileNames() {
                // Names are sorted in natural String order so the listing does not depend on the
                // map's iteration order.
                final ArrayList<String> fileNames = new ArrayList<>(fileContentMap.keySet());
                Collections.sort(fileNames);
                return Clasz.strings.newArrayFrom(fileNames);
            }
        };
    }

    public static VirtualOutputDir createVirtualOutputDir(final Map<String, byte[]> fileContentMap) {
        // This name list is shared by every stream the directory creates, so each name can be
        // opened once per directory, even after a rollback.
        final ArrayList<String> fileNameArrayList = new ArrayList<>();
        return new VirtualOutputDir() {
            @Override
            public OutputStream createOutputStream(String fileName, final Transaction transaction) throws IOException {
                if (fileNameArrayList.contains(fileName))
                    throw new IOException("VirtualOutputDir for file " + fileName
                            + " can only be created once");

                fileNameArrayList.add(fileName);

                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Bytes reach the map only when the transaction commits. A rollback leaves the map
                // unchanged and discards what was written.
                transaction.addCommitAction(new CommitAction() {
                    @Override
                    public void commit() {
                        // The array is taken at commit time, so everything written to out before
                        // the commit is stored, whether or not out was closed.
                        final byte[] bytes = out.toByteArray();
                        fileContentMap.put(fileName, bytes);
                    }

                    @Override
                    public void rollback() {
                    }
                });
                return out;
            }

            @Override
            public String[] listFileNames() {
                // Lists the names in the map, so a file that was opened but not yet committed is
                // missing from the listing.
                final ArrayList<String> fileNames = new ArrayList<>(fileContentMap.keySet());
                Collections.sort(fileNames);
                return Clasz.strings.newArrayFrom(fileNames);
            }
        };
    }

    // === Compare ===

    public static boolean binaryEquals(final InputStream in1, final InputStream in2) throws IOException {
        Arguments.require.notNull(in1).notNull(in2);

        // in1 is read in whatever chunk sizes it delivers, and in2 is read fully to the same
        // count, so streams that split the same data differently still compare equal. After in1
        // ends, in2 must be at its end too. Example: "abc" against "abcd" matches the first three
        // bytes, then in2 still yields 'd', so the result is false. Neither stream is closed.
        final byte[] buffer1 = new byte[1024];
        final byte[] buffer2 = new byte[1024];

        int count;
        while ((count = in1.read(buffer1)) != -1) {
            if (!ByteArrayUtils.equals(buffer1, 0, count, buffer2, 0, tryReadFully(in2, buffer2, 0, count)))
                return false;
        }
        return in2.read(buffer2, 0, 1) == -1;
    }


    // === Mixed use case ===

    public static <H> void parse(final InputStream source, final String fileDescription, final Parser<H> parser, final H h) throws IOException {

        // A parser that is also a FileFilter can reject the input by its name before any byte is
        // read; the File is built only from fileDescription and need not exist.
        if (parser instanceof FileFilter) {
            final File file = new File(fileDescription);
            if (!((FileFilter) parser).accept(file)) {
                throw new IOException(fileDescription + " is not accepted by "
                        + parser.getClass().getName());
            }
        }

        // lineReader is set only on the character paths, so the catch below can report a file and
        // line number when one exists and only the description otherwise.
        LineReader lineReader = null;
        try {
            if (parser instanceof XmlParser) {
                // Fast Infoset is a binary XML encoding, so that stream goes to the XML reader
                // without charset detection, and source is closed in the finally block.
                if (XmlUtils.isFastInfoset(fileDescription)) {
                    try {
                        final XMLStreamReader xmlReader = XmlUtils.createStreamReader(source, fileDescription);
                        parse(fileDescription, (XmlParser<H>) parser, h, xmlReader);
                    } finally {
                        source.close();
                    }
                    return;
                }
                // A parser that is a CharsetProvider supplies the fallback charset used when the
                // input names none. The bytes are buffered and then wrapped by
                // AutoCharsetStreamReader and LineReader, and the LineReader supplies the file and
                // line position for error messages.
                final Charset defaultCharset = parser instanceof CharsetProvider
                        ? ((CharsetProvider) parser).getCharset()
                        : Charset.defaultCharset();
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(source);
                final Reader inputStream = new AutoCharsetStreamReader(bufferedInputStream, defaultCharset);
                lineReader = new LineReader(inputStream, fileDescription);
                try {
                    final XMLStreamReader xmlReader = XmlUtils.createStreamReader(lineReader, fileDescription);
                    parse(fileDescription, (XmlParser<H>) parser, h, xmlReader);
                } finally {
                    lineReader.close();
                }
                return;
            } else if (parser instanceof TextParser) {
                // Text parsers always fall back to the platform default charset; a CharsetProvider
                // is consulted only on the XML path.
                Charset defaultCharset = Charset.defaultCharset();
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(source);
                final Reader inputStream = new AutoCharsetStreamReader(bufferedInputStream, defaultCharset);
                lineReader = new LineReader(inputStream, fileDescription);
                try {
                    ((TextParser<H>) parser).parse(lineReader, fileDescription, h);
                } finally {
                    lineReader.close();
                }

                return;
            } else if (parser instanceof BinaryParser) {
                // Binary parsers receive the raw bytes through a BufferedInputStream, and source
                // is closed afterwards.
                try {
                    ((BinaryParser<H>) parser).parse(new BufferedInputStream(source), fileDescription, h);
                } finally {
                    source.close();
                }
                return;
            } else if (parser instanceof FileParser) {
                // createTempFile reserves a unique name, which is deleted and recreated as a
                // directory so the copy can keep the input's own file name inside it. Example:
                // fileDescription "data/in.csv" is copied to a file named in.csv in that
                // directory.
                final File tempDir = File.createTempFile("temp", "");
                FileUtils.deleteIfExists(tempDir);
                if (!tempDir.mkdir()) throw new IOException("Can not create dir " + tempDir);
                try {
                    final File file = new File(tempDir, new File(fileDescription).getName());
                    try {
                        try {
                            // The transaction is committed before the resources close. source is
                            // closed before the parser runs, and the file and the directory are
                            // deleted afterwards even when parsing fails.
                            try (Transaction transaction = new Transaction(); OutputStream out = FileUtils.newOutputStream(file, transaction)) {
                                copy(source, out, new byte[1024]);
                                transaction.commit();
                            }
                        } finally {
                            source.close();
                        }
                        ((FileParser<H>) parser).parse(file, h);
                    } finally {
                        FileUtils.deleteIfExists(file);
                    }
                } finally {
                    FileUtils.deleteIfExists(tempDir);
                }
                return;
            }

        } catch (Exception e) {
            // Every failure on these paths, IOExceptions and unchecked exceptions included, is
            // rethrown as an IOException whose message adds the location.
            final String location = lineReader == null ? fileDescription : lineReader.getFileAndLineNumber();
            final String msg = ExceptionUtils.getMessage(e) + " at " + location;
            throw new IOException(msg, e);
        }

        // Reached only when the parser implements none of the four interfaces. Because it is
        // outside the try, it is not wrapped.
        throw new UnsupportedOperationException("Not supported for " + parser.getClass().getName());
    }

    private static <H> void parse(String fileDescription, XmlParser<H> parser, H h, XMLStreamReader xmlReader) throws Exception {
        // The message adds the reader's location from XmlUtils. xmlReader is closed in every case,
        // while the callers close the underlying stream.
        try {
            parser.parse(xmlReader, fileDescription, h);
        } catch (Exception e) {
            String msg = ExceptionUtils.getMessage(e) + " at " + fileDescription + ' ' + XmlUtils.getXmlStreamReaderLocationInfo(xmlReader);
            throw new IOException(msg, e);
        } finally {
            xmlReader.close();
        }
    }

    public static String toString(final byte[] bytes, final Charset charset) {
        return new String(bytes, charset);
    }

    public static String toString(final byte[] bytes, final int offset, final int length, final Charset charset) {
        return toString(bytes, offset, length, charset, new char[length]);
    }

    public static String toString(final byte[] bytes, final int offset, final int length, final Charset charset, char[] buffer) {
        // buffer must hold at least length chars.
        Arguments.require.notNullArrayWithValidPosLength(bytes, offset, length).min(length, buffer.length);
        // ASCII bytes are copied straight into the char buffer
        if (charset == IOUtils.ASCII_CHARSET) {
            // Each byte maps to the char with the same value from 0 to 255, without going through
            // a decoder. Example: 0x41 becomes 'A' and 0xE9 becomes 'é'. Any other Charset object,
            // even one equal to ASCII, goes through new String.
            for (int i = 0, b = offset; i < length; i++, b++) {
                byte ascii = bytes[b];
                buffer[i] = (char) (ascii & 0xff);
            }
            return new String(buffer, 0, length);
        } else {
            return new String(bytes, offset, length, charset);
        }
    }

    public static byte[] toBytes(final String string, final Charset charset) {
        // The deprecated String.getBytes(int, int, byte[], int) keeps the low eight bits of each
        // char, so on this path non-ASCII chars are truncated rather than replaced. Example: 'é'
        // (U+00E9) gives the byte 0xE9.
        if (charset == IOUtils.ASCII_CHARSET) {
            final byte[] result = new byte[string.length()];
            string.getBytes(0, string.length(), result, 0);
            return result;
        } else {
            return string.getBytes(charset);
        }
    }

    public static <C> void write(final OutputStream out, String fileDescription, final C content,
                                 final Serializer<C> serializer) throws IOException {
        // A serializer that is also a FileFilter can reject the target by its name before anything
        // is written.
        if (serializer instanceof FileFilter) {
            final File file = new File(fileDescription);
            if (!((FileFilter) serializer).accept(file)) {
                throw new IOException(fileDescription + " is not accepted by "
                        + serializer.getClass().getSimpleName());
            }
        }

        // Serializers that write a whole virtual directory are rejected before anything is
        // written.
        if (serializer instanceof VirtualOutputDirConsumer) {
            throw new UnsupportedOperationException("VirtualOutputDirConsumer not supported");
        }

        try {
            if (serializer instanceof XmlSerializer) {
                // Fast Infoset output goes to out directly. Other XML goes through
                // AutoCharsetStreamWriter and LineWriter, with the platform default charset as the
                // fallback.
                if (XmlUtils.isFastInfoset(new File(fileDescription))) {
                    final XMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(out, fileDescription);
                    try {
                        ((XmlSerializer<C>) serializer).serialize(content, xmlWriter, fileDescription);
                    } finally {
                        xmlWriter.close();
                    }
                } else {
                    try (LineWriter lineWriter = new LineWriter(new AutoCharsetStreamWriter(out, Charset.defaultCharset()), fileDescription);) {
                        final XMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(lineWriter, fileDescription);
                        try {
                            ((XmlSerializer<C>) serializer).serialize(content, xmlWriter, fileDescription);
                        } finally {
                            // XMLStreamWriter.close does not close the underlying output, so the
                            // try-with-resources on lineWriter closes that chain afterwards.
                            xmlWriter.close();
                        }
                    }
                }
            } else if (serializer instanceof TextSerializer) {
                try (LineWriter lineWriter = new LineWriter(new AutoCharsetStreamWriter(out, Charset.defaultCharset()), fileDescription)) {
                    ((TextSerializer<C>) serializer).serialize(content, lineWriter, fileDescription);
                }
            } else if (serializer instanceof BinarySerializer) {
                // Closing the BufferedOutputStream flushes it and also closes out.
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out)) {
                    ((BinarySerializer<C>) serializer).serialize(content, bufferedOutputStream, fileDescription);
                }
            } else if (serializer instanceof FileSerializer) {
                // The serializer writes a temporary file, which is copied to out with interrupt
                // checks and deleted afterwards, even when either step fails.
                final File tempFile = File.createTempFile("temp", "");
                try {
                    ((FileSerializer<C>) serializer).serialize(content, tempFile);
                    try (InputStream inputStream = FileUtils.newInputStream(tempFile)) {
                        copyInterruptible(inputStream, out, new byte[1024]);
                    }
                } finally {
                    FileUtils.delete(tempFile);
                }
            } else {
                throw new UnsupportedOperationException("Unknown serializer interface "
                        + serializer.getClass().getName());
            }
        } catch (InterruptedException e) {
            throw new Interruption();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static boolean hasGZipHeader(InputStream inputStream) throws IOException {
        // Mark support is required so the two bytes can be pushed back. The reset in finally
        // leaves the stream where it started, whether or not the gzip magic bytes 0x1f 0x8b were
        // found.
        Arguments.require.notNull(inputStream).isTrue(inputStream.markSupported());
        inputStream.mark(2);
        try {
            if (inputStream.read() != 0x1f) return false;
            if (inputStream.read() != 0x8b) return false;
            return true;
        } finally {
            inputStream.reset();
        }
    }

    public static boolean isGZipStream(InputStream inputStream) throws IOException {
        Arguments.require.notNull(inputStream).isTrue(inputStream.markSupported());
        if (!hasGZipHeader(inputStream)) return false;
        try {
            // After the header check, the stream is marked again with a read limit of 100, and up
            // to 50 bytes are decompressed. An IOException from the header parse or from inflation
            // means the stream is not valid gzip. The reset then rewinds to the mark.
            inputStream.mark(100);
            final GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            IOUtils.tryReadFully(gzipInputStream, new byte[50], 0, 50);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            inputStream.reset();
        }
    }

    public static InputStream addMarkSupport(InputStream inputStream) {
        // A stream that already supports mark is returned as is; otherwise it is wrapped in a
        // BufferedInputStream.
        if (inputStream.markSupported()) return inputStream;
        return new BufferedInputStream(inputStream);
    }

    public static void closeAll(Closeable[] closeables) {
        // Null entries are skipped, and each close runs even when an earlier one threw.
        for (Closeable closeable : closeables)
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    // close failures are ignored
                }
            }
    }

    public static void ensureEndReached(final File file, final InputStream inputStream) throws IOException {
        // Reads one byte; getting a byte means the stream holds more data than expected. file is
        // used only in the message.
        if (inputStream.read() != -1) {
            throw new IOException("File is longer than expected\n" + file);
        }
    }

    // (used by MosaicRadarTimeSeriesParser): the next n bytes as text; EOFException when fewer are left
    public static String readText(InputStream in, int n) throws IOException {
        // The n bytes are decoded with the platform default charset.
        final byte[] buffer = new byte[n];
        readFully(in, buffer);
        return new String(buffer);
    }

	/** The stream decompressed when it starts with the gzip magic bytes, else the stream itself. */
	public static InputStream decompressWhenGZ(final InputStream in) throws IOException {
		// A stream without mark support is wrapped so its first two bytes can be read and pushed
		// back by reset. Callers must therefore continue with the returned stream rather than with
		// in. A stream shorter than two bytes reads -1 and is returned without gzip decoding.
		final java.io.BufferedInputStream buffered = in.markSupported() ? null : new java.io.BufferedInputStream(in);
		final InputStream stream = buffered == null ? in : buffered;
		stream.mark(2);
		final int b1 = stream.read();
		final int b2 = stream.read();
		stream.reset();
		return b1 == 0x1f && b2 == 0x8b ? new java.util.zip.GZIPInputStream(stream) : stream;
	}
}
