package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.castor.FileType;
import nl.ixvodex.fews.castor.MessageType;
import nl.ixvodex.fews.castor.ScriptType;
import nl.ixvodex.fews.castor.TitleType;
import nl.ixvodex.fews.castor.types.LanguageType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.plugin.systemmonitor.DeprecatedLogMessage;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Game;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.fews.pi.PiDiagnosticsWriter;
import nl.ixvodex.fews.pi.PiLogLevel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.w3c.dom.Document;

public final class WaterCoachUtils {

    private static final Logger log = LogManager.getLogger(WaterCoachUtils.class);

    private WaterCoachUtils() {
    }

    public static boolean isSupportedLanguage(final String languageCode) {
        // Any exception from valueOf, including one for an unknown or null code, counts as
        // unsupported.
        try {
            LanguageType.valueOf(languageCode);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Expected layout is workflowDir/versionId/scenarioId/script_config.xml. The directory is
     * checked first so the error names the missing level.
     */
    public static Script getScript(final File workflowDir, final String versionId, final String scenarioId, final RegionConfig database) throws Exception {
        final File scenarioDirectory = new File(new File(workflowDir, versionId), scenarioId);

        if (!scenarioDirectory.exists()) {
            throw new IOException(Messages.get("WaterCoach.scenario_dir_not_found") + ": " + scenarioDirectory.getAbsolutePath());
        }

        final File scriptConfigXmlFile = new File(scenarioDirectory, "script_config.xml");

        if (!scriptConfigXmlFile.exists()) {
            throw new IOException(TextUtils.format(Messages.get("WaterCoach.script_config_not_found"), scriptConfigXmlFile.getAbsolutePath()));
        }

        final ScriptType scriptType = CastorUtils.parse(scriptConfigXmlFile, ScriptType.class);
        // The script is always loaded with language "EN", whatever the user's locale.
        return Script.getScriptFromCastor(scriptType, "EN", database);
    }

    /**
     * Resolve the path to the scenario data store.
     *
     * @param databaseType database type
     * @param scenarioDirectory scenario directory on local disk
     * @return file path to the scenario data store, or null if the type is unsupported or the file does not exist
     */
    static File getScenarioLocalDataStore(final String databaseType, final File scenarioDirectory) {
        final File localDataStoreDirectory = new File(scenarioDirectory, "localDataStore");
        final File mdbFile;

        // Only these three database types map to a file name (the Derby store is the directory
        // local.derby). An unsupported type and a missing file both log and return null, so
        // callers cannot tell them apart.
        if (TextUtils.equals(databaseType, "MsAccess")) {
            mdbFile = new File(localDataStoreDirectory, "local.mdb");
        } else if (TextUtils.equals(databaseType, "Firebird")) {
            mdbFile = new File(localDataStoreDirectory, "local.fdb");
        } else if (TextUtils.equals(databaseType, "derby")) {
            mdbFile = new File(localDataStoreDirectory, "local.derby");
        } else {
            log.error("WaterCoach.Error: Unsupported database type " + databaseType);
            return null;
        }
        if (mdbFile.exists()) {
            return mdbFile;
        } else {
            log.error("WaterCoach.Error: localDataStore not found " + mdbFile.getAbsolutePath());
        }
        return null;
    }

    public static int getScenarioIndex(final List<String> scenarioIds,
                                       final String preferredScenarioId,
                                       final String secondaryScenarioId) {
        // The secondary ID is consulted only when the preferred one is absent. The result is -1
        // when neither is in the list.
        int scenarioIndex = getScenarioIndex(scenarioIds, preferredScenarioId);
        if (scenarioIndex != -1) {
            return scenarioIndex;
        }

        scenarioIndex = getScenarioIndex(scenarioIds, secondaryScenarioId);
        return scenarioIndex;
    }

    private static int getScenarioIndex(final List<String> scenarioIds, final String preferredScenarioId) {
        for (int i = 0; i < scenarioIds.size(); i++) {
            // equals is called on the list element, so a null element throws. With duplicate IDs
            // the first index is returned.
            if (scenarioIds.get(i).equals(preferredScenarioId)) {
                return i;
            }
        }

        return -1;
    }

    public static int getDefaultScenarioIndex(final List<String> scenarioIds, final String defaultScenarioId) {
        final int scenarioIndex = getScenarioIndex(scenarioIds, defaultScenarioId);

        if (scenarioIndex != -1) {
            return scenarioIndex;
        } else {
            // Falls back to the first scenario; -1 only for an empty list.
            return scenarioIds.isEmpty()? -1 : 0;
        }
    }

    public static String getScriptId(final Game game, final String scriptIdFromConfiguration) {
        // A running game overrides the user's last selection, which in turn overrides the
        // configured default.
        if (game != Game.NONE) {
            return game.getScriptId();
        }

        final String scriptIdFromUserSettings;
        scriptIdFromUserSettings = UserSettings.getString("WaterCoach", "selectedScript", null);

        if (scriptIdFromUserSettings != null) {
            // Script ID from UserSettings
            return scriptIdFromUserSettings;
        } else {
            // Default script ID
            return scriptIdFromConfiguration;
        }
    }

    public static TimeZone parseTimeZone(final ScriptType scriptType) throws IOException {
        final TimeZone timeZone;

        // No time zone element gives null, and the caller must pick a default. A zone name takes
        // precedence over an offset.
        if (scriptType.getTimeZone() == null) {
            timeZone = null;
        } else if (scriptType.getTimeZone().getName() != null) {
            timeZone = TimeZoneUtils.tryParseTimeZone(scriptType.getTimeZone().getName().toString());
            if (timeZone == null) {
                throw new IOException("Can not parse time zone " + scriptType.getTimeZone().getName().toString());
            }
        } else {
            // The offset is appended to "GMT"; an offset of "+01:00" gives "GMT+01:00".
            timeZone = TimeZoneUtils.tryParseTimeZone("GMT" + scriptType.getTimeZone().getOffset());
            if (timeZone == null) {
                throw new IOException("Can not parse time zone offset GMT" + scriptType.getTimeZone().getOffset());
            }
        }

        return timeZone;
    }

    /**
     * Method to get the content for a language from a list of script_config
     * MessageType, FileType or TitleType elements.
     *
     * Note: an element without a language attribute is used as fallback when no
     * element matches the requested language. Consider the following xml:
     * <messages>
     *     <message lang="nl">YEKA</message>
     *     <message lang="en">TEKA</message>
     * </messages>
     *
     * A requested language 'en' will correctly be resolved. At the same time a
     * requested language 'fr' will be resolved to an empty string instead of returning null.
     *
     * @param items             list of MessageType, FileType or TitleType objects
     * @param requestedLanguage language attribute to get message String from
     * @return content for the requested language, else the fallback content, else an empty string,
     * or null when there are no items
     */
    public static String getCastorStringForLanguage(final Object[] items, final String requestedLanguage) {
        String result = null;
        String fallbackResult = null;

        // The first item whose language matches wins. Among items without a language, the last one
        // seen becomes the fallback.
        for (int i = 0; i < items.length; i++) {
            final Object item = items[i];
            final String language = getCastorLanguageAttribute(item);

            if (language == null) {
                fallbackResult = getCastorContent(item);
            } else if (language.equals(requestedLanguage)) {
                result = getCastorContent(item);
                break;
            }
        }

        if (result != null) {
            // return the result from the specific requested language
            return result;
        }

        if (fallbackResult != null) {
            // return the result from the fallback (the item without
            // a specific language request)
            return fallbackResult;
        }

        // Items that exist but match nothing give "" rather than null. Null is kept for an empty
        // array.
        if (items.length > 0) {
            return "";
        }

        return null;
    }

    private static String getCastorLanguageAttribute(final Object item) {
        final LanguageType lang;
        if (item instanceof MessageType) {
            lang = ((MessageType) item).getLang();
        } else if (item instanceof FileType) {
            lang = ((FileType) item).getLang();
        } else if (item instanceof TitleType) {
            lang = ((TitleType) item).getLang();
        } else {
            lang = null;
        }

        return lang != null? lang.toString() : null;
    }

    private static String getCastorContent(final Object item) {
        if (item instanceof MessageType) {
            return ((MessageType) item).getContent();
        } else if (item instanceof FileType) {
            return ((FileType) item).getContent();
        } else if (item instanceof TitleType) {
            return ((TitleType) item).getContent();
        }

        return null;
    }

    /**
     * Get a calendar for the combined Castor Date and Castor Time for the given time zone
     *
     * @param date     castor date
     * @param time     castor Time
     * @param timeZone time zone
     * @return calendar of the combined Date/Time
     * @deprecated use {@link #combineDateAndTime(Date, Time, TimeZone)}
     */
    @Deprecated
    public static Calendar combineDateAndTime(final Date date, final Time time, final String timeZone) {
        final Calendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelled zone
        // silently gives GMT times.
        calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        calendar.set(
                date.getCentury() * 100 + date.getYear(),
                date.getMonth() - 1,
                date.getDay(),
                time.getHour(),
                time.getMinute(),
                (int) time.getSeconds());
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * As combineDateAndTime(Date, Time, TimeZone) for the date and time of a castor DateTimeType:
     * the day as castor read it (in the default time zone) and the time as text, HH:mm:ss.
     */
    public static FastGregorianCalendar combineDateAndTime(final java.util.Date date, final String time, final TimeZone timeZone) {
        final Calendar day = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        day.setTime(date);
        final String[] fields = time.trim().split(":");
        final FastGregorianCalendar calendar =
                FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        calendar.setTimeZone(timeZone);
        calendar.set(
                day.get(Calendar.YEAR),
                day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(fields[0]),
                Integer.parseInt(fields[1]),
                fields.length > 2 ? (int) Double.parseDouble(fields[2]) : 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    public static FastGregorianCalendar combineDateAndTime(final Date date, final Time time, final TimeZone timeZone) {
        final FastGregorianCalendar calendar =
                FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        // The zone is set before the fields so that the date and time are read as wall-clock
        // values in that zone.
        calendar.setTimeZone(timeZone);
        // Castor keeps the century apart from the year in the century: century 20 with year 24
        // gives 2024. The Castor month is 1-based and Calendar is 0-based, so 3 becomes 2.
        // Fractional seconds are dropped by the int cast.
        calendar.set(
                date.getCentury() * 100 + date.getYear(),
                date.getMonth() - 1,
                date.getDay(),
                time.getHour(),
                time.getMinute(),
                (int) time.getSeconds());
        // The six-field set() leaves MILLISECOND as it was, so it is cleared here to keep equal
        // inputs giving equal instants.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * @param dataCalendar    the fully initialized calendar data time
     * @param displayCalendar the fully initialized calendar display time, or null if there is no display time (no shift)
     * @return the calculated time shift in minutes
     */
    public static long computeTimeShiftFromDataToDisplay(final FastGregorianCalendar dataCalendar,
                                                         final FastGregorianCalendar displayCalendar) {
        if (displayCalendar == null) {
            return 0;
        } else {
            final long absoluteDataTime = dataCalendar.getTimeInMillis();
            final long absoluteDisplayTime = displayCalendar.getTimeInMillis();

            // Integer division truncates toward zero. A shift of 90 seconds gives 1 minute, and
            // -90 seconds gives -1.
            return (absoluteDisplayTime - absoluteDataTime) / 60000;
        }
    }

    /**
     * Return XML Document representation of the first file in the directory which
     * starts with Explorer and ends with .xml, after sorting the file names on the
     * whitespace separated version number and "default" qualifier.
     *
     * @param directory Directory containing a number of "Explorer...xml" files
     * @return XML Document representation of first Explorer file in the designated directory
     * @throws Exception In case XML file could not be parsed, or no Explorer XML file could be found
     */
    public static Document getFewsExplorerXML(final String directory) throws Exception {
        // The name filter is case-sensitive. listFiles returns null when the directory does not
        // exist or is not a directory, and the check below treats that like an empty directory.
        final File[] explorerFiles = new File(directory).listFiles(
            new FilenameFilter() {
                public boolean accept(final File file, final String fileName) {
                    return (fileName.startsWith("Explorer") && fileName.endsWith(".xml"));
                }
            }
        );
        if (explorerFiles == null || explorerFiles.length == 0) {
            throw new FileNotFoundException("Explorer XML could not be found!");
        }

        // Sort list of files: files without a version number come first,
        // then files with a "default" qualifier, then higher version numbers
        Arrays.sort(
            explorerFiles,
            new Comparator<File>() {
                // Ordering rule: a missing or unparsable second token means no version (-1), and
                // such files sort first. After that, a "default" token in the second or third
                // position sorts first. Higher versions come before lower ones. For example,
                // "Explorer.xml", "Explorer 3 default.xml", "Explorer 3.xml" and "Explorer
                // 2.1.xml" sort in that order.
                public int compare(final File first, final File second) {
                    final String firstFilename = FilenameUtils.removeExtension(first.getName());
                    final String secondFilename = FilenameUtils.removeExtension(second.getName());

                    final String[] firstFilenameElements = firstFilename.split("\\s+");
                    final String[] secondFilenameElements = secondFilename.split("\\s+");

                    double firstVersion = -1;
                    double secondVersion = -1;
                    int firstQualifier = 0;
                    int secondQualifier = 0;

                    if (firstFilenameElements.length > 1) {
                        try {
                            firstVersion = Double.valueOf(firstFilenameElements[1]);
                        } catch (NumberFormatException e) {
                            if (firstFilenameElements[1].equalsIgnoreCase("default")) {
                                firstQualifier = 1;
                            }
                        }
                    }
                    if (firstFilenameElements.length > 2) {
                        if (firstFilenameElements[2].equalsIgnoreCase("default")) {
                            firstQualifier = 1;
                        }
                    }

                    if (secondFilenameElements.length > 1) {
                        try {
                            secondVersion = Double.valueOf(secondFilenameElements[1]);
                        } catch (NumberFormatException e) {
                            if (secondFilenameElements[1].equalsIgnoreCase("default")) {
                                secondQualifier = 1;
                            }
                        }
                    }
                    if (secondFilenameElements.length > 2) {
                        if (secondFilenameElements[2].equalsIgnoreCase("default")) {
                            secondQualifier = 1;
                        }
                    }

                    // The version check is made before the qualifier check, so "Explorer
                    // default.xml" (no version) still sorts ahead of "Explorer 5 default.xml".
                    if (firstVersion == -1 && secondVersion != -1) {
                        return -1;
                    } else if (firstVersion != -1 && secondVersion == -1) {
                        return 1;
                    } else if (firstQualifier != 0 && secondQualifier == 0) {
                        return -1;
                    } else if (firstQualifier == 0 && secondQualifier != 0) {
                        return 1;
                    } else if (firstVersion > secondVersion) {
                        return -1;
                    } else if (firstVersion < secondVersion) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        );

        // Only the top-ranked file is parsed; the others are ignored.
        return WCFileUtils.parseXmlFile(explorerFiles[0]);
    }

    /**
     * Installs a {@link DocumentFilter} on a {@link PlainDocument}
     * that only allows an empty text or an integer value of at least 1.
     *
     * @param document the document to ensure an integer value
     */
    public static void installIntDocFilter(final PlainDocument document) {
        document.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                final javax.swing.text.Document doc = fb.getDocument();
                final StringBuilder sb = new StringBuilder();
                sb.append(doc.getText(0, doc.getLength()));
                sb.insert(offset, text);

                if (test(sb.toString())) {
                    super.insertString(fb, offset, text, attr);
                }
            }

            private boolean test(final String text) {
                try {
                    // "0", "-" and values beyond the int range (for example "2147483648") are
                    // rejected. Leading zeros such as "007" pass.
                    return Integer.parseInt(text) >= 1;
                } catch (final NumberFormatException e) {
                    // An empty field is allowed so the user can clear it and retype. Readers of
                    // the document must therefore handle "".
                    return text.isEmpty();
                }
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                final javax.swing.text.Document doc = fb.getDocument();
                final StringBuilder sb = new StringBuilder();
                sb.append(doc.getText(0, doc.getLength()));
                sb.replace(offset, offset + length, text);

                if (test(sb.toString())) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                final javax.swing.text.Document doc = fb.getDocument();
                final StringBuilder sb = new StringBuilder();
                sb.append(doc.getText(0, doc.getLength()));
                sb.delete(offset, offset + length);

                if (test(sb.toString())) {
                    super.remove(fb, offset, length);
                }
            }
        });
    }

    public static void logManualMessage(final String decoratedTaskRunId, final Level level, final String description) {
        final LogEntry.Builder builder = new LogEntry.Builder()
            .setDecoratedTaskRunId(decoratedTaskRunId)
            .setSynchLevel(5)
            .setEventCode("Manual." + level)
            .setUserId(TextUtils.trimToNull(SystemUtils.getUserDisplayName()))
            .setTopologyNodeId(TextUtils.trimToNull(null))
            .setAreaId(null)
            .setTemplateId(TextUtils.trimToNull(null))
            .setEventTime(VirtualTime.currentTimeMillis())
            .setMessage(description)
            .setCreationTime(VirtualTime.currentTimeMillis())
            .setBuildNumber(App.getManifest().getBuildNumber())
            .setExpiryTime(Log4jToLogEntryConverter.getDefaultExpiryTime(5));

        builder.setLevel(level);

        final LogEntry logEntry = builder.build();
        log.info(logEntry);

        // make sure database is up to date
        // Flushing writes the entry to the log table at once, so a getLogMessages call right after
        // this one can see it. The explorer's log table appender (Log4jConfig.xml "logTable").
        nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender.flush();
    }

    public static String getLogMessages(final String eventCode, final java.util.Date startTime, final java.util.Date endTime) {
        if (log.isDebugEnabled()) {
            final String start = startTime != null? startTime.toString() : " - ";
            final String end = endTime != null? endTime.toString(): " - ";
            log.debug("getLogMessages for eventCode, start/end time: " + eventCode + " "+ start +  " " + end);
        }
        // A null bound means unbounded on that side.
        final long start = startTime != null ? startTime.getTime() : Long.MIN_VALUE;
        final long end = endTime != null ? endTime.getTime(): Long.MAX_VALUE;
        if (end < start) {
            log.error("endTime is before startTime");
            return null;
        }
        final Period period = new Period(start, end);

        int level = -1;
        String evtCode = eventCode;
        // "manual.*" (any case) replaces the event-code filter with log type 5, the same level
        // that logManualMessage writes. Any other code is passed as a substring filter with log
        // type -1.
        if (eventCode != null && eventCode.equalsIgnoreCase("manual.*")) {
            level = 5;
            evtCode = null;
        }
        try {
            final LogEntriesTableSql sql = new LogEntriesTableSql.Builder()
                    .logType(level)
                    .period(period)
                    .eventCodeContains(evtCode)
                    .build();

            @SuppressWarnings("ConstantConditions") final LogEntriesTableLogAppender logEntriesTableLogAppender =
                    LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert logEntriesTableLogAppender != null;

            final LogEntry[] logs = logEntriesTableLogAppender.getLogTable().getLogEntries(sql);
            final StringWriter stringWriter = new StringWriter();
            // Each entry becomes one event in a PI diagnostics document with root "logs". The
            // writer is closed before the buffer is read so the output is complete.
            try (final PiDiagnosticsWriter pi = new PiDiagnosticsWriter(stringWriter, "logs")){
                for (int i = 0; i < logs.length; i++) {
                    pi.writeLogEvent(PiLogLevel.get(logs[i].getLevel()), null, getMessage(logs[i].getMessage()));
                }
            }
            return stringWriter.toString();
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    private static String getMessage(String logMessage) {
        if (logMessage == null) {
            return null;
        }
        // Messages stored in the XML form are rendered through DeprecatedLogMessage; plain text is
        // returned unchanged.
        if (!DeprecatedLogMessage.isValidXmlText(logMessage)) {
            return logMessage;
        }
        final DeprecatedLogMessage deprecatedLogMessage = DeprecatedLogMessage.createFromXmlText(logMessage);
        return deprecatedLogMessage.toString();
    }

    public static File getFile(String filename) {
        final File file = new File(filename);
        final File parentFile = file.getParentFile();
        // Only the parent directory is checked. The file itself may or may not exist, and a bare
        // name is accepted as relative to the working directory.
        if (parentFile == null) {  // no parent directory given
            return file;
        }
        if (parentFile.exists()){
            return file;
        }
        log.error(parentFile.getAbsolutePath() + " does not exist !");
        return null;
    }

    public static File getFile(final Component parent, final String title, final String defaultName, final String suffix) {
        final JFileChooser fileChooser = new FastFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(new SimpleFileFilter(suffix));
        if (defaultName != null) {
            fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), defaultName + "." + suffix));
        }

        // The dialog reopens until the user picks a new, non-directory file or cancels. Cancelling
        // returns null.
        while (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            final File file = fileChooser.getSelectedFile();
            if (file == null) {
                // If file is null we're done, continue with calling class
                return null;
            } else if (file.isDirectory()) {
                // If file is a directory we're not done, reopen fileChooser
                JOptionPane.showMessageDialog(parent, "Selected file is a directory " + file);
            } else {
                // If target file already exists inform user and reopen fileChooser
                final File outputFile = FileUtils.getFileWithOtherExtension(file, suffix);
                if (!outputFile.exists()) {
                    return outputFile;
                }
                JOptionPane.showMessageDialog(parent, "File already exists " + outputFile);
            }
        }
        return null;
    }


}
