/*
 * Runs a request on the calling thread: unchecked exceptions from doRun become MCRuntimeException,
 * request failures go to doReportException, and other MCExceptions reach the caller.
 */
package nl.ixvodex.fews.master.common.root;

public abstract class RequestCommand {
    private final boolean amPropagatingInvalidRequests;

    public RequestCommand() throws MCException {
        this(false);
    }

    public RequestCommand(boolean isPropagatingInvalidRequests) throws MCException {
        amPropagatingInvalidRequests = isPropagatingInvalidRequests;
    }

    public final void run() throws MCException {
        try {
            try {
                doRun();
            } catch (RuntimeException e) {
                throw new MCRuntimeException(e);
            }
        } catch (MCInvalidRequestException e) {
            if (amPropagatingInvalidRequests)
                throw e;
            else
                doReportException(e);
        } catch (MCRequestFailedException e) {
            doReportException(e);
        }
    }

    abstract public void doRun() throws MCException;

    abstract public void doReportException(MCException mcException) throws MCException;
}
