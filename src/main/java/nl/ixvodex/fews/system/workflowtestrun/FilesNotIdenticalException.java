package nl.ixvodex.fews.system.workflowtestrun;

/**
 * Extends WorkflowTestRunException, so a content mismatch is caught along with other failures
 * unless it is caught first.
 */
public class FilesNotIdenticalException extends WorkflowTestRunException {
    // this exception is thrown if a compare activity runs, but the two files turn out not to be equal.
    public FilesNotIdenticalException(final String message) {
        super(message);
    }

    public FilesNotIdenticalException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
