package nl.ixvodex.fews.pi;

import java.io.IOException;

/**
 * Reading or writing a PI file failed; callers that handle IOException handle this too.
 */
public class PiIoException extends IOException {

    public PiIoException(String message) {
        super(message);
    }

    public PiIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
