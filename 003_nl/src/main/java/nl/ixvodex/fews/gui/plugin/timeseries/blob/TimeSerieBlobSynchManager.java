/*
 * Turns time-series blob keys into download filters, queues them, and hands them one at a time to
 * the environment's current synch manager. schedule converts keys into OR-joined filter strings
 * and queues them, then dispatches one. A listener on the synch manager dispatches the next queued
 * filter each time a synch finishes, so the queue drains one filter per finished synch. Both entry
 * points synchronize on this instance because they share filterQueue. While no synch manager is
 * available, filters stay queued until the next call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.blob;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class TimeSerieBlobSynchManager {
    private static final Logger log = Logger.getLogger(TimeSerieBlobSynchManager.class);

    private final FewsEnvironment fewsEnvironment;
    /**
     * Pending filter strings; guarded by this instance's monitor, and consumed from the end, so
     * the most recently added filter is sent first.
     */
    private final List<String> filterQueue = new ArrayList<String>();
    private SynchManager synchManager = null;
    /**
     * Only synchFinished reacts, by feeding the next queued filter to the synch manager.
     */
    private final SynchListener synchListener = new SynchListener() {
        public void synchStarted(SynchEvent synchEvent) {}

        public void synchProgressed(SynchEvent synchEvent) {}

        public void synchFinished(SynchEvent synchEvent) {
            scheduleBlobDownloadFromQueu();
        }

        public void synchFailed(SynchEvent synchEvent) {}

        public void synchQueueEmpty(SynchEvent synchEvent) {}
    };

    public TimeSerieBlobSynchManager(FewsEnvironment fewsEnvironment) {
        this.fewsEnvironment = fewsEnvironment;
    }

    /**
     * Null is rejected, and an empty array returns without touching the queue. Each chunk of at
     * most 100 keys becomes one queued filter, and then a single download is started.
     */
    public synchronized void schedule(CompoundKey<String, Integer>[] primaryKeys) {
        if (primaryKeys == null) {
            throw new IllegalArgumentException("primaryKeys == null");
        } else if (primaryKeys.length == 0) {
            return;
        }
        CompoundKey<String, Integer>[][] chunks = ObjectArrayUtils.split(primaryKeys, 100);
        for (CompoundKey<String, Integer>[] chunk : chunks) {
            filterQueue.add(createFilterString(chunk));
        }
        scheduleBlobDownloadFromQueu();
    }

    /**
     * Key1 fills the blobid column and key0 fills creatorTaskrunId. Two keys therefore give two
     * bracketless clauses joined by " OR ".
     */
    private static String createFilterString(CompoundKey<String, Integer>[] primaryKeys) {
        final int size = primaryKeys.length;
        final String[] clauses = new String[size];
        for (int i = 0; i < size; i++) {
            final CompoundKey<String, Integer> primaryKey = primaryKeys[i];
            clauses[i] = " blobid = '" + primaryKey.getKey1() + "'  AND creatorTaskrunId = '" + primaryKey.getKey0() +
                         '\'';
        }
        return TextUtils.join(clauses, " OR ");
    }

    /**
     * A filter leaves the queue only once a synch manager exists, so nothing is lost while
     * disconnected.
     */
    private synchronized void scheduleBlobDownloadFromQueu() {
        if (filterQueue.isEmpty()) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("Blob download scheduled");
        }

        // wait until connection is restored
        if (fewsEnvironment.getSynchManager() == null) {
            return;
        }

        // register listener to continue with the queue when a synch finished
        if (synchManager != fewsEnvironment.getSynchManager()) {
            synchManager = fewsEnvironment.getSynchManager();
            synchManager.addSynchListener(synchListener);
        }

        String filter = filterQueue.remove(filterQueue.size() - 1);
        // The filter has already been removed here, so if scheduling throws, it is logged and not
        // queued again.
        try {
            synchManager.scheduleBlobDownload(filter);
        } catch (Exception e) {
            log.error("TimeSeriesBlobManager.Error:" + ExceptionUtils.getMessage(e), e);
        }
    }
}
