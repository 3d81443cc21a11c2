/*
 * Loads XML Schema files from the classpath, relative to a directory prefix, and keeps each
 * compiled Schema in a cache keyed by the file name. getSchema first checks that cache. On a miss
 * it finds the file with the class's getResource, compiles it with a per-thread
 * javax.xml.validation.SchemaFactory, and caches it together with the size that MemorySizeUtils
 * measures. Every factory gets the shared resource resolver, so includes and imports inside a
 * schema are read from the same classpath directory.
 */
package nl.ixvodex.util;

import java.io.InputStream;
import java.net.URL;

import javax.xml.validation.Schema;

import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXException;

public class ClasspathSchemaFactory implements SchemaFactory {
    /**
     * Compiled schemas, keyed by the file name passed to getSchema and stored together with the
     * size measured for them.
     */
    private final Cache<String, Schema> schemaCache = new Cache<>();
    /**
     * Holds one factory per thread, because a javax.xml.validation.SchemaFactory is not required
     * to be thread-safe; getSchemaFactory fills it lazily.
     */
    private final ThreadLocalCache<javax.xml.validation.SchemaFactory> schemaFactoryCache = new ThreadLocalCache<>();
    private final Class clz;
    private final String schemaDir;
    // resolves schemas referenced from other schemas relative to the schema directory in the classpath
    private final LSResourceResolver resourceResolver = new LSResourceResolver() {
        @Override
        public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
            // The systemId is appended unchanged to schemaDir, so a reference to "types.xsd"
            // inside a schema is looked up as schemaDir + "types.xsd". Returning null leaves
            // resolution to the parser's default behaviour.
            final InputStream stream = clz.getResourceAsStream(schemaDir + systemId);
            if (stream == null) return null;
            return new DOMInputImpl(publicId, systemId, baseURI, stream, null);
        }
    };

    public ClasspathSchemaFactory(final Class clz, final String schemaDir) {
        this.clz = clz;
        this.schemaDir = schemaDir;
    }

    @Override
    public Schema getSchema(String filename) throws SAXException {
        final Schema cached = schemaCache.get(filename);
        if (cached != null) return cached;

        final URL schemaUrl = clz.getResource(schemaDir + filename);
        if (schemaUrl == null) {
            throw new SAXException("schema " + filename + " not found in classpath");
        }
        final Schema schema;
        try {
            // A file that is absent is reported above as a checked SAXException. A file that
            // exists but fails to compile becomes an unchecked RuntimeException that carries its
            // URL and the parser message.
            schema = getSchemaFactory().newSchema(schemaUrl);
        } catch (SAXException e) {
            throw new RuntimeException("Corrupt schema " + filename + " in classpath\n" + schemaUrl + "\n" + e.getMessage(), e);
        }
        final long schemaSize = MemorySizeUtils.sizeOf(schema, resourceResolver);
        return schemaCache.cache(filename, schema, schemaSize);
    }

    private javax.xml.validation.SchemaFactory getSchemaFactory() {
        final javax.xml.validation.SchemaFactory cached = schemaFactoryCache.get();
        if (cached != null) return cached;

        final javax.xml.validation.SchemaFactory schemaFactory;
        final Object systemClassLoader = this.getClass().getClassLoader();
        // If this class was loaded by a class loader whose simple class name is MockClassLoader,
        // the standard JAXP lookup picks the factory. Otherwise the JDK's internal Xerces factory
        // is loaded by name through the system class loader, and any failure to load or create it
        // becomes a RuntimeException.
        if (systemClassLoader.getClass().getSimpleName().equals("MockClassLoader")) {
            schemaFactory = javax.xml.validation.SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        } else {
            final String schemaFactoryClassName = "com.sun.org.apache.xerces.internal.jaxp.validation.XMLSchemaFactory";
            try {
                final Class<? extends javax.xml.validation.SchemaFactory> sfClass = (Class<? extends javax.xml.validation.SchemaFactory>) ClassLoader.getSystemClassLoader().loadClass(schemaFactoryClassName);
                schemaFactory = javax.xml.validation.SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema", sfClass.getName(), ClassLoader.getSystemClassLoader());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The resolver is set before the factory is cached, so every factory handed out resolves
        // nested schema references from the classpath directory.
        schemaFactory.setResourceResolver(resourceResolver);
        schemaFactoryCache.set(schemaFactory, 12L);
        return schemaFactory;
    }
}
