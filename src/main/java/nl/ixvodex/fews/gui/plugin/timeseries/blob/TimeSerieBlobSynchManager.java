/*
 * Turns blob keys into query filter strings and hands them, one per call, to whatever synch
 * manager the FewsEnvironment currently provides. schedule splits the keys by passing 100 to
 * ObjectArrayUtils.split, queues one filter per chunk and dispatches one filter straight away. The
 * anonymous listener dispatches the next filter each time a synch finishes, so the queue drains
 * one filter per finished synch. Both entry points are synchronized on this object, which guards
 * the queue and the cached manager.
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
     * Pending filters; dispatch takes from the end, so the most recently queued filter goes out
     * first and older ones wait for later synch completions.
     */
    private final List<String> filterQueu = new ArrayList<>();
    /**
     * Manager the listener is registered on, compared by identity so that a different manager from
     * the environment also gets the listener.
     */
    private SynchManager synchManager = null;
    private final SynchListener synchListener = new SynchListener() {
        public void synchStarted(final SynchEvent synchEvent) {
        }

        public void synchFinished(final SynchEvent synchEvent) {
            scheduleBlobDownloadFromQueu();
        }

        public void synchProgressed(final SynchEvent synchEvent) {
        }

        public void synchFailed(final SynchEvent synchEvent) {
        }
    };

    public TimeSerieBlobSynchManager(final FewsEnvironment fewsEnvironment) {
        this.fewsEnvironment = fewsEnvironment;

    }

    /**
     * Null keys are rejected and an empty array queues nothing; otherwise each chunk becomes one
     * filter, but only one filter is dispatched now.
     */
    public synchronized void schedule(CompoundKey<String, Integer>[] primaryKeys) {
        if (primaryKeys == null)
            throw new IllegalArgumentException("primaryKeys == null");
        if (primaryKeys.length == 0)
            return;
        final CompoundKey<String, Integer>[][] chunks = ObjectArrayUtils.split(primaryKeys, 100);
        for (CompoundKey<String, Integer>[] chunk : chunks)
            filterQueu.add(createFilterString(chunk));
        scheduleBlobDownloadFromQueu();
    }

    /**
     * Each key becomes one clause matching blobid to its key1 and creatorTaskrunId to its key0,
     * and the clauses are joined with OR, so two keys give two clauses with one OR between them.
     */
    private static String createFilterString(CompoundKey<String, Integer>[] primaryKeys) {
        String[] filter = new String[primaryKeys.length];
        for (int index = 0; index < primaryKeys.length; index++) {
            CompoundKey<String, Integer> primaryKey = primaryKeys[index];
            // single quotes are doubled so the task run id cannot break out of the string literal
            filter[index] = " blobid = '" + primaryKey.getKey1() + "'  AND creatorTaskrunId = '" + String.valueOf(primaryKey.getKey0()).replace("'", "''") + '\'';
        }
        return TextUtils.join(filter, " OR ");
    }

    /**
     * With no synch manager in the environment yet, the filter stays queued until schedule or a
     * finished synch calls again.
     */
    private synchronized void scheduleBlobDownloadFromQueu() {
        if (filterQueu.isEmpty())
            return;
        if (log.isDebugEnabled())
            log.debug("Blob download scheduled");
        if (fewsEnvironment.getSynchManager() == null)
            return;
        // Registering before the first dispatch makes the finished-synch callback pull the next
        // filter.
        if (synchManager != fewsEnvironment.getSynchManager()) {
            synchManager = fewsEnvironment.getSynchManager();
            synchManager.addSynchListener(synchListener);
        }
        // The filter leaves the queue before scheduling, so if scheduling throws, the error is
        // only logged and that filter is not queued again.
        final String filter = filterQueu.remove(filterQueu.size() - 1);

        try {
            synchManager.scheduleBlobDownload(filter);
        } catch (Exception e) {
            log.error("TimeSeriesBlobManager.Error:" + ExceptionUtils.getMessage(e), e);
        }
    }
}
