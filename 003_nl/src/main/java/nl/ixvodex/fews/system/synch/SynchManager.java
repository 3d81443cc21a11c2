/*
 * Declares the contract of a synchronisation manager: it is a SynchSource and a QueueListener, and
 * it adds status queries, last-synch-time lookups, lifecycle control and a set of schedule* and
 * perform* operations that throw SynchException. ActivityStatus gives the three states getStatus
 * can report for one activity. Callers reach an implementation through SynchManagerFactory rather
 * than building one directly.
 */
package nl.ixvodex.fews.system.synch;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.system.scheduler.QueueListener;

public interface SynchManager extends SynchSource, QueueListener {
    /**
     * Every activity reported by getStatus is in exactly one of these three states.
     */
    public enum ActivityStatus {
        QUEUED, EXECUTED, RUNNING
    }

    ActivityStatus getStatus(SynchActivity activity);

    void scheduleBlobDownload(String blobId) throws SynchException;

    SynchProfile getCurrentProfile();

    /**
     * The timeout bounds how long a caller is willing to wait for the answer.
     */
    boolean initialSynchCompleted(long timeout);

    Date getLastSynchTime(SynchActivity activity);

    Date getLastSynchTimeDownloadAll();

    String getMcId();

    Collection<SynchActivity> getSynchActivities();

    /**
     * Test whether the last SynchActivity in the queue belongs to the supplied Configuration Manager.
     *
     * @param configManagerId The ConfigurationManager id to test for.
     * @return true if the last Activity is for the supplied Configuration manager.
     */
    boolean isLastSynchActivityForConfigManager(String configManagerId);

    Collection<String> getQueuedActivityIds();

    boolean isReconnecting();

    boolean isStarted();

    boolean isSynchronising();

    /**
     * Each array element is one record, given as a map from column name to value, of the named
     * table.
     */
    void markRecordsForDeletion(String tableName, Map<String, Object>[] records);

    /**
     * pauseTasks and resumeTasks are declared as a pair.
     */
    void pauseTasks();

    void performConfigurationUpload() throws SynchException;

    void performConfigurationDownload() throws SynchException;

    void performDownloadAll() throws SynchException;

    void performRedownloadAll(Date redownloadAllTime) throws SynchException;

    void performFewsSessionsDownload() throws SynchException;

    void performUploadAll(String forecastId, boolean force) throws SynchException;

    void performRecordsPendingUpdateExpiryUpload() throws SynchException;

    void resumeTasks();

    void scheduleConfigurationDownload() throws SynchException;

    void scheduleModuleDataSetDownload() throws SynchException;

    void scheduleConfigurationUpload() throws SynchException;

    void scheduleFewsSessionsDownload() throws SynchException;

    void scheduleForecastDownload(String forecastId) throws SynchException;

    void scheduleCurrentForecastUpload(String forecastId) throws SynchException;

    void scheduleLogEntriesUpload(String forecastId) throws SynchException;

    void scheduleModifiersUpload(String forecastId) throws SynchException;

    void schedulePiClientDataSetsUpload(String forecastId) throws SynchException;

    void scheduleTasksDownload() throws SynchException;

    void scheduleTasksUpload() throws SynchException;

    void scheduleWhatIfScenariosUpload() throws SynchException;

    void scheduleRecordsPendingUpdateExpiryUpload() throws SynchException;

    /**
     * start and stop bracket the manager's lifecycle and can each fail with SynchException.
     */
    void start() throws SynchException;

    void stop() throws SynchException;

    boolean isSynchronisationSuccessful(String configurationManagerId);
}
