package nl.ixvodex.util.io;

import java.nio.charset.Charset;

/**
 * A parser that tells which character set its text files use.
 */
public interface CharsetProvider {
    Charset getCharset();
}
