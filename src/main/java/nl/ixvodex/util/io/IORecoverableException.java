package nl.ixvodex.util.io;

import java.io.IOException;

/**
 * An I/O failure after which the same read may succeed when tried again, e.g. a database
 * connection lost while a blob was streamed.
 */
public class IORecoverableException extends IOException {

    public IORecoverableException(Throwable cause) {
        super(cause);
    }

    public IORecoverableException(String message, Throwable cause) {
        super(message, cause);
    }
}
