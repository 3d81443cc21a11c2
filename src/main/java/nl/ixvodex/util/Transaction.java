package nl.ixvodex.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Guards a write: an output stream opened with a transaction only replaces its target when
 * commit() was called before the stream and the transaction are closed. Closing without a commit
 * is a rollback: the commit actions are rolled back and the registered stream is closed without
 * being kept.
 */
public class Transaction implements Closeable {
    private final List<CommitAction> commitActions = new ArrayList<>();
    private Closeable closeable = null;
    private boolean committed = false;
    private boolean closed = false;

    public void addCommitAction(CommitAction commitAction) {
        Arguments.require.notNull(commitAction);
        commitActions.add(commitAction);
    }

    /**
     * The stream that the transaction closes on a rollback.
     */
    public void setCloseable(Closeable closeable) {
        this.closeable = closeable;
    }

    public void commit() {
        if (closed) throw new IllegalStateException("Transaction already closed");
        if (committed) return;
        committed = true;
        for (CommitAction action : commitActions) {
            action.commit();
        }
    }

    public boolean isCommitted() {
        return committed;
    }

    /**
     * True once the transaction is closed without a commit.
     */
    public boolean isRollback() {
        return closed && !committed;
    }

    /**
     * True when the stream registered with setCloseable has been handed to another owner. No
     * caller hands a stream over, so the stream always closes itself.
     */
    public boolean isIgnoreClose() {
        return false;
    }

    /**
     * Closing twice does nothing the second time.
     */
    @Override
    public void close() throws IOException {
        if (closed) return;
        closed = true;
        if (committed) return;
        for (CommitAction action : commitActions) {
            action.rollback();
        }
        if (closeable != null) closeable.close();
    }
}
