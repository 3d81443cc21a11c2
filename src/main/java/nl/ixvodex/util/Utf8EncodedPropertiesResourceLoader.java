/*
 * Class loader that resolves resources through the loader of this class. For properties resources
 * whose names match the zh or vi patterns, it reads the file as UTF-8, writes the text through
 * EscapeUnicodeWriter into memory and returns a stream over that buffer. Missing resources give
 * null, and every other resource is returned as found.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public final class Utf8EncodedPropertiesResourceLoader extends ClassLoader {
    public static final Utf8EncodedPropertiesResourceLoader INSTANCE = new Utf8EncodedPropertiesResourceLoader();

    private Utf8EncodedPropertiesResourceLoader() {
        super(Utf8EncodedPropertiesResourceLoader.class.getClassLoader());
    }

    @Override
    public InputStream getResourceAsStream(String resourceName) {
        InputStream is = super.getResourceAsStream(resourceName);
        if (is == null) {
            return null;
        } else if (!resourceName.matches(".*_zh.*.properties") && !resourceName.matches(".*_vi.*.properties")) {
            return is;
        } else {
            try {
                String text = IOUtils.readText(is, resourceName, IOUtils.UTF8_CHARSET);
                final ChunkedByteArrayOutputStream os = new ChunkedByteArrayOutputStream();
                EscapeUnicodeWriter writer = new EscapeUnicodeWriter(os);
                Throwable primaryException = null;

                // The writer is closed before the buffer is read back; when writing already
                // failed, a close failure is attached as suppressed.
                try {
                    writer.write(text);
                } catch (Throwable e) {
                    primaryException = e;
                    throw e;
                } finally {
                    if (writer != null) {
                        if (primaryException != null) {
                            try {
                                writer.close();
                            } catch (Throwable closeException) {
                                primaryException.addSuppressed(closeException);
                            }
                        } else {
                            writer.close();
                        }
                    }

                }

                return os.toInputStream();
            } catch (IOException e) {
                // Read or write failures become unchecked because getResourceAsStream cannot
                // declare IOException.
                throw new RuntimeException(e);
            }
        }
    }
}
