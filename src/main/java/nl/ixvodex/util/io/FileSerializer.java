package nl.ixvodex.util.io;

import java.io.File;

/**
 * Writes a content to a file that it opens itself.
 */
public interface FileSerializer<C> extends Serializer<C> {
    void serialize(C content, File file) throws Exception;
}
