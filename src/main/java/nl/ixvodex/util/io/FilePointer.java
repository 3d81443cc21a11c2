package nl.ixvodex.util.io;

import java.io.IOException;

/**
 * A stream whose read position can be moved past bytes that are read later from elsewhere (e.g.
 * through a resource), keeping where they start.
 */
public interface FilePointer {

    /**
     * Skips length bytes and returns the position they start at.
     */
    long move(int length) throws IOException;
}
