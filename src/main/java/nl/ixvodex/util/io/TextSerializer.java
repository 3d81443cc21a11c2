package nl.ixvodex.util.io;

/**
 * Writes a content as text lines.
 */
public interface TextSerializer<C> extends Serializer<C> {
    void serialize(C content, LineWriter writer, String virtualFileName) throws Exception;
}
