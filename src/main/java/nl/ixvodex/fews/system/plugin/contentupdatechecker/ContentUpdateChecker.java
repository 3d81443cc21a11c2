/*
 * Watches a file or URL and writes an info log message carrying a configured event code whenever
 * its first line differs from the content last logged for that code. `run` reads the module config
 * and seeds `mostRecentContent` from the newest `logEntries` row for the event code. It then polls
 * either the URL (`checkUrlContent`, then `checkContentFromStream`) or the file
 * (`checkFileContent`), sleeping `interval` between checks until the timeout runs out. Both paths
 * go through `logNewContent`, which applies the ignore patterns, compares with `mostRecentContent`
 * and updates it. The logged message puts the content after a "$$" marker, which
 * `extractDynamicContent` uses to read the content back on a later run.
 */
package nl.ixvodex.fews.system.plugin.contentupdatechecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType;
import nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContentUpdateChecker implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();
    /**
     * Default EXPIRED means each do-while polling loop runs its body exactly once when no timeout
     * is configured.
     */
    private Timeout timeout = Timeout.EXPIRED;
    /**
     * Pause between polls from the config; stays 0 when none is configured.
     */
    private long interval = 0;
    /**
     * Last content seen, first from the database and then from each logged change; only content
     * that differs from it is logged.
     */
    private String mostRecentContent = null;
    /**
     * Shared by the file and URL paths, so only the first IOException of this instance is logged
     * at info level and later ones drop to debug, keeping a failing source from flooding the log
     * on every poll.
     */
    private boolean caughtIOExceptionBefore = false;
    /**
     * Turns a file's modification time into a 14-digit GMT timestamp that stands in as content
     * when the file's first line is empty.
     */
    private final FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * A HashSet has no defined iteration order, so when several patterns match the same content,
     * which one gets reported can vary.
     */
    private final Set<WildcardPattern> contentIgnorePatternList = new HashSet<WildcardPattern>();
    /**
     * Kept as a field because the Authenticator callback resolves the password from it later, when
     * a connection asks for credentials.
     */
    private ConfigFile moduleConfigFile = null;

    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble) throws Exception {
        // WorkflowPlugin.run gets no config file; it is the task run's active module config file.
        this.moduleConfigFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        // Parses the module config file into the generated config type for this plugin.
        ContentUpdateCheckerComplexType contentUpdateCheckerComplexType = moduleConfigFile
                .unmarshal(ContentUpdateCheckerComplexType.class, taskRunDescriptor);
        // A non-null choice sequence is the URL variant, the one holding the URL and optional
        // credentials.
        ContentUpdateCheckerComplexTypeChoiceSequence contentUpdateCheckerComplexTypeChoiceSequence =
                contentUpdateCheckerComplexType.getContentUpdateCheckerComplexTypeChoice().
                        getContentUpdateCheckerComplexTypeChoiceSequence();
        // The timeout starts here, so the time spent on the database query below already counts
        // against it.
        if (contentUpdateCheckerComplexType.getTimeout() != null) {
            timeout = Timeout.start(CastorUtils.createTimeSpanFromCastor(
                    contentUpdateCheckerComplexType.getTimeout(), moduleConfigFile));
        }
        if (contentUpdateCheckerComplexType.getInterval() != null) {
            interval = CastorUtils.createTimeSpanFromCastor(
                    contentUpdateCheckerComplexType.getInterval(), moduleConfigFile);
        }
        int contentIgnorePatternCount = contentUpdateCheckerComplexType.getContentIgnorePatternCount();
        for (int i = 0; i < contentIgnorePatternCount; i++) {
            contentIgnorePatternList.add(new WildcardPattern(contentUpdateCheckerComplexType.getContentIgnorePattern(i)));
        }
        // Seeding before the first poll means content already logged in an earlier run is not
        // logged again.
        mostRecentContent = ContentUpdateChecker.getMostRecentContentFromDataStore(dataStore,
                contentUpdateCheckerComplexType.getEventCode());
        // The URL variant is checked first; the file is used only when no URL sequence is present.
        if (contentUpdateCheckerComplexTypeChoiceSequence != null) {
            checkUrlContent(contentUpdateCheckerComplexType, contentUpdateCheckerComplexTypeChoiceSequence);
        } else if (contentUpdateCheckerComplexType.getContentUpdateCheckerComplexTypeChoice().getFile() != null) {
            File file = new File(contentUpdateCheckerComplexType.getContentUpdateCheckerComplexTypeChoice().getFile());
            // The check runs at least once, even with an expired timeout. The time left is tested
            // only after the sleep, so the last sleep can run past the timeout by up to one
            // interval.
            do {
                if (checkFileContent(contentUpdateCheckerComplexType, file)) {
                    return;
                }
                ThreadUtils.sleep(interval);
            } while (timeout.isTimeLeft());
        } else {
            // Neither a URL nor a file is configured, which is treated as a configuration error
            // and ends the run.
            throw new IllegalStateException("Specify a file or URL to check for content update");
        }
    }

    /**
     * Returns true only when new content was logged and stopAfterNewContent is set; false tells
     * the caller to keep polling.
     */
    private boolean checkFileContent(ContentUpdateCheckerComplexType contentUpdateCheckerComplexType, File file) {
        // A missing file is not an error, because it may appear before the timeout ends.
        if (!file.exists()) {
            if (log.isDebugEnabled()) {
                log.debug("No logging of event code %s because file %s does not exist", contentUpdateCheckerComplexType.getEventCode(), file);
            }
            return false;
        }
        // A directory is a configuration error, so this is thrown instead of being retried.
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Configured file " + file + " is not supposed to be a directory");
        }
        // Only the first line is read, using the platform default charset.
        try (LineReader lineReader = new LineReader(file, Charset.defaultCharset())) {
            String content = lineReader.readLine();
            // With an empty first line, touching the file without changing it gives a new
            // timestamp and therefore counts as new content.
            if (content == null || content.isEmpty()) {
                //when no nonempty first line  use  last modification time
                content = format.format(file.lastModified());
                if (log.isDebugEnabled()) {
                    log.debug("No content found in file %s use last modification time as content: %s", file, content);
                }
            }
            if (logNewContent(contentUpdateCheckerComplexType, content) && contentUpdateCheckerComplexType.getStopAfterNewContent()) {
                return true;
            }
        } catch (IOException e) {
            // The exception is swallowed and false returned, so polling continues after a read
            // failure.
            if (caughtIOExceptionBefore) {
                if (log.isDebugEnabled()) {
                    log.debug("Problems reading data from file: %s ", file);
                }
            } else {
                if (log.isInfoEnabled()) {
                    log.info(String.format("Problems reading data from file: %s", file), e);
                }
                caughtIOExceptionBefore = true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the content was actually logged, which is also when
     * `mostRecentContent` is replaced.
     */
    private boolean logNewContent(ContentUpdateCheckerComplexType contentUpdateCheckerComplexType, String content) {
        if (content == null || content.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No logging of event code %s because no data found", contentUpdateCheckerComplexType.getEventCode());
            }
        } else {
            String pattern;
            // Ignored content is filtered before the comparison and never replaces
            // `mostRecentContent`. The value seen before the ignored one is therefore still the
            // reference.
            if ((pattern = getMatchingIgnorePattern(content)) != null) {
                if (log.isDebugEnabled()) {
                    log.debug("No logging of event code %s because content '%s' is ignored by pattern %s", contentUpdateCheckerComplexType.getEventCode(), content, pattern);
                }
            } else {
                // Content is non-empty here, so when the database held nothing for the event code,
                // the first non-ignored content is always logged.
                if (!TextUtils.equals(content, mostRecentContent)) {
                    // The "$$" marker separates the prefix from the content;
                    // `getMostRecentContentFromDataStore` splits on it to recover this content
                    // later.
                    log.info("%s: %s $$%s",contentUpdateCheckerComplexType.getEventCode(), contentUpdateCheckerComplexType.getMessagePrefix(), content);
                    mostRecentContent = content;
                    return true;
                }
                if (log.isDebugEnabled()) {
                    log.debug("No logging of event code %s because data still equals: %s", contentUpdateCheckerComplexType.getEventCode(), content);
                }
            }
        }
        return false;
    }

    private String getMatchingIgnorePattern(String content) {
        for (WildcardPattern pattern : contentIgnorePatternList) {
            if (pattern.matches(content)) {
                return pattern.toString();
            }
        }
        return null;
    }

    private void checkUrlContent(final ContentUpdateCheckerComplexType contentUpdateCheckerComplexType, final ContentUpdateCheckerComplexTypeChoiceSequence urlSequence) throws Exception {
        String url = urlSequence.getUrl();
        try {
            if (log.isDebugEnabled()) {
                log.debug("URL for checking content: %s", url);
            }

            // `Authenticator.setDefault` is JVM-wide, so these credentials answer authentication
            // requests from every URL connection in the process, not just this one.
            if (urlSequence.getUserAndPassword() != null) {
                Authenticator.setDefault(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        try {
                            String password = CastorUtils
                                    .getPassword(urlSequence.getUserAndPassword(),
                                            moduleConfigFile);
                            // A missing password still yields the configured user, with an empty
                            // password.
                            if (password != null) {
                                return new PasswordAuthentication(urlSequence
                                        .getUserAndPassword().getUser(),
                                        password.toCharArray());
                            } else {
                                return new PasswordAuthentication(urlSequence
                                        .getUserAndPassword().getUser(),
                                        Clasz.chars.emptyArray());
                            }
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
            // Building the URI first rejects bad syntax once, before polling starts.
            checkContentFromStream(contentUpdateCheckerComplexType, url, new URI(url));
        } catch (URISyntaxException e) {
            throw new Exception("Invalid URL: " + url, e);
        }
    }

    private void checkContentFromStream(ContentUpdateCheckerComplexType contentUpdateCheckerComplexType, String url, URI uri) throws Exception {
        do {
            // A new connection is opened on every poll. A MalformedURLException (for example, a
            // non-absolute URI) is fatal, while other IOExceptions are retried.
            try (InputStream urlStream = uri.toURL().openStream();){
                try (LineReader lineReader = new LineReader(urlStream, Charset.defaultCharset(), "urlInputStream")) {
                        // An empty response gives a null line, which `logNewContent` treats as no
                        // data; unlike the file path, there is no timestamp fallback.
                        if (logNewContent(contentUpdateCheckerComplexType, lineReader.readLine()) && contentUpdateCheckerComplexType.getStopAfterNewContent()){
                            return;
                        }
                }
            } catch (MalformedURLException e) {
                throw new Exception("Invalid URL: " + url, e);
            } catch (IOException ioe) {
                if (caughtIOExceptionBefore) {
                    if (log.isDebugEnabled()) {
                        log.debug("Problems reading data from URL: %s%nPossibly wrong username / password", url);
                    }
                } else {
                    if (log.isInfoEnabled()) {
                        log.info("Problems reading data from URL: %s%nPossibly wrong username / password", url);
                    }
                    caughtIOExceptionBefore = true;
                }
            }
            // The sleep also follows failed reads, so retries keep the configured pace.
            ThreadUtils.sleep(interval);
        } while (timeout.isTimeLeft());
    }

    /**
     * Returns the content after the last "$$" of the newest log message for the event code, or
     * null when no row exists or that message has no marker.
     */
    public static String getMostRecentContentFromDataStore(DataStore dataStore, String eventCode) throws SQLException {
        String mostRecentContent = null;
        // The query is of the newer SQL layer ([name][alternativeName] columns): the store's source of that layer (the MC
        // database in a forecasting shell), else one on the local Derby store, as TablesStorage opens for the flood periods.
        ExtendedDataSource dataSource = dataStore.getSqlDataSource();
        // Without a store SQL source, a one-connection Derby source is built on the local store's
        // directory; only that temporary source is closed in the finally block.
        boolean localSource = dataSource == null;
        if (localSource) dataSource = new nl.ixvodex.sql.derby.DerbyExtendedDataSource.Builder()
                .setDir(((DerbyExtendedDataSource) dataStore.getDataSource()).getDir()).setConnectionCount(1).create();
        // Selects every row at the latest creation time for the event code, so several rows can
        // tie.
        try (ExtendedConnection extendedConnection = dataSource.getConnection();
             ExtendedPreparedStatement extendedPreparedStatement = extendedConnection.prepareStatement(
                     "SELECT logMessage, logEntryId FROM logEntries WHERE eventCode = ? AND [creationTime][logCreationTime] = " +
                             "(SELECT MAX([creationTime][logCreationTime]) FROM logEntries WHERE eventCode = ?)");) {
            extendedPreparedStatement.setString(1, eventCode);
            extendedPreparedStatement.setString(2, eventCode);
            try (ExtendedResultSet extendedResultSet = extendedPreparedStatement.executeQuery();) {
                Map<Integer, String> contentByLogEntryId = new HashMap<Integer, String>();
                // Ties are broken by the highest logEntryId: rows with ids 7 and 9 at the same
                // time give the content of row 9.
                int maxLogEntryId = 0;
                while (extendedResultSet.next()) {
                    String logMessage = extendedResultSet.getString(1);
                    int logEntryId = extendedResultSet.getInt(2);
                    if (maxLogEntryId < logEntryId) {
                        maxLogEntryId = logEntryId;
                    }
                    // The extracted value may be null when a message lacks the marker, leaving
                    // `mostRecentContent` null so any new content is logged.
                    contentByLogEntryId.put(logEntryId,
                            extractDynamicContent(logMessage));
                }
                if (contentByLogEntryId.isEmpty()) {
                    if (log.isDebugEnabled()) {
                        log.debug("No content found in database for event code: %s", eventCode);
                    }
                } else {
                    mostRecentContent = contentByLogEntryId.get(maxLogEntryId);
                    if (log.isDebugEnabled()) {
                        log.debug("Most recent content: '%s' in database for event code: %s", mostRecentContent, eventCode);
                    }
                }
            }
        } finally {
            if (localSource) dataSource.close();
        }
        return mostRecentContent;
    }

    /**
     * For "CODE: prefix $$abc" this returns "abc"; because `lastIndexOf` is used, "a$$b$$c" gives
     * "c". Without a marker it returns null.
     */
    private static String extractDynamicContent(String logMessage) {
        if (logMessage != null && logMessage.contains("$$")) {
            return logMessage.substring(logMessage.lastIndexOf("$$") + 2);
        }
        return null;
    }
}
