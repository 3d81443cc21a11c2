package nl.ixvodex.util;

/**
 * Implemented by classes that receive the properties to work with.
 */
public interface PropertiesConsumer {
    void setProperties(Properties properties);
}
