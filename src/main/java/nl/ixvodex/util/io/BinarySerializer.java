package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;

/**
 * Writes a content as bytes.
 */
public interface BinarySerializer<C> extends Serializer<C> {
    void serialize(C content, BufferedOutputStream outputStream, String virtualFileName) throws Exception;
}
