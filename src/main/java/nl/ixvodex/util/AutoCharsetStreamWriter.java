package nl.ixvodex.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Writer that encodes text with the given character set.
 */
public class AutoCharsetStreamWriter extends OutputStreamWriter {
    public AutoCharsetStreamWriter(OutputStream out, Charset charset) {
        super(out, charset);
    }
}
