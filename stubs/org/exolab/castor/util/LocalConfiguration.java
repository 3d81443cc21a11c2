// Stand-in for org.exolab.castor.util.LocalConfiguration, which castor-xml 1.4.1 no longer ships:
// the process-wide castor settings (org.exolab.castor.indent, ...xml.naming, ...parser). castor-xml
// 1.4.1 builds its settings afresh for every Marshaller/Unmarshaller: from castor.properties on the
// classpath if there is one, else from the file named by the system property
// org.castor.user.properties.location. The settings start from the classpath castor.properties;
// every change writes them all to such a file and points that property at it.
package org.exolab.castor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

public final class LocalConfiguration {

    private static final String USER_PROPERTIES_LOCATION = "org.castor.user.properties.location";

    private static LocalConfiguration instance;

    private final Properties properties = new Properties() {
        @Override
        public synchronized Object put(Object key, Object value) {
            Object old = super.put(key, value);
            write();
            return old;
        }

        @Override
        public synchronized Object remove(Object key) {
            Object old = super.remove(key);
            write();
            return old;
        }
    };

    private File file;

    private LocalConfiguration() {
        try (InputStream in = LocalConfiguration.class.getResourceAsStream("/castor.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized LocalConfiguration getInstance() {
        if (instance == null) {
            instance = new LocalConfiguration();
        }
        return instance;
    }

    public Properties getProperties() {
        return properties;
    }

    private synchronized void write() {
        try {
            if (file == null) {
                file = File.createTempFile("castor", ".properties");
                file.deleteOnExit();
            }
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(USER_PROPERTIES_LOCATION, file.getAbsolutePath());
    }
}
