/*
 * Builds the in-memory model of one scenario script from its script_config.xml, read from the
 * directory of the scenario and script selected in the application configuration. The constructor
 * parses the XML, then fills a Script with its time zone, data window, display start and time
 * shift, in that order. Next it builds the forecast table, then the stories or scheduled
 * workflows, then the dictionary. This order matters: frame conditions are checked against the
 * finished forecast table, frame times fall back to the script's data window, and every date is
 * read in the script's time zone. Localized items (titles, screen files, messages, table columns,
 * cells and the initial note) are chosen by comparing each element's lang to the application
 * locale. Most of them fall back to an entry that has no lang.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConditionType;
import nl.ixvodex.fews.castor.ConditionTypeChoice;
import nl.ixvodex.fews.castor.DateTimeType;
import nl.ixvodex.fews.castor.DictionaryFile;
import nl.ixvodex.fews.castor.FileType;
import nl.ixvodex.fews.castor.ForecastNoteType;
import nl.ixvodex.fews.castor.ForecastTableCellType;
import nl.ixvodex.fews.castor.ForecastTableColumnType;
import nl.ixvodex.fews.castor.ForecastTableHeaderType;
import nl.ixvodex.fews.castor.ForecastTableRowType;
import nl.ixvodex.fews.castor.FrameType;
import nl.ixvodex.fews.castor.InboxType;
import nl.ixvodex.fews.castor.MessageType;
import nl.ixvodex.fews.castor.ScriptType;
import nl.ixvodex.fews.castor.StoryType;
import nl.ixvodex.fews.castor.TitleType;
import nl.ixvodex.fews.castor.types.ForecastTableColumnTypeType;
import nl.ixvodex.fews.castor.types.LanguageType;
import nl.ixvodex.fews.castor.types.OperatorForBooleanType;
import nl.ixvodex.fews.castor.types.OperatorForDateTimeType;
import nl.ixvodex.fews.castor.types.OperatorForIntegerType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.gui.ScenarioFrame;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class reads and validates the script configuration file <database>/<scenario>/<script>/script_config.xml.
 */
public class ScriptConfig {

    private final String scenarioName;
    private final String scriptName;
    private final ScenarioFrame scenarioFrame;
    /**
     * The script directory, built as the scenario database path plus the scenario name plus the
     * script name. It is the base for script_config.xml, every frame screen file and every
     * dictionary file.
     */
    private File databasePath;
    /**
     * Filled step by step by the constructor. parseDateTime and parseCondition read its time zone,
     * so the time zone must be set before any date is parsed.
     */
    private Script script;
    private final ApplicationConfig applicationConfig;
    /**
     * Stays null when the configuration has no forecastTable element. In that case parseCondition
     * rejects every frame condition, because no column can be found.
     */
    private ForecastTable forecastTable = null;
    /**
     * Stays null when there is no dictionaryFiles element, or when no entry matches the locale and
     * none is lang-less.
     */
    private Dictionary dictionary;

    private static final Logger logger = LogManager.getLogger();


    /**
     * Reads the script configuration of the selected scenario and script.
     */
    public ScriptConfig(
        final FewsEnvironment  fewsEnvironment,
        final ApplicationConfig applicationConfig,
        final ScenarioFrame   scenarioFrame
        ) throws Exception{
        this.applicationConfig = applicationConfig;
        this.scenarioFrame = scenarioFrame;
        scenarioName = this.applicationConfig.getSelectedScenario();
        scriptName = this.applicationConfig.getSelectedScript();

        // Create the name of database path
        try {
            // The File constructor throws NullPointerException when the child name is null. A
            // missing selected scenario or script therefore ends up as the localized
            // scenario-directory-not-found error below.
            databasePath =
                new File(this.applicationConfig.getScenarioDatabasePath(), scenarioName);
            databasePath = new File(databasePath, scriptName);
        }
        catch (NullPointerException exception) {
            String message = Messages.get("WaterCoach.scenario_dir_not_found");
            throw new Exception(message);
        }

        // Script configuration file name.
        File scriptConfigFile = new File(databasePath, "script_config.xml");

        // Check existence of the script configuration file.
        if (logger.isDebugEnabled()) {
            logger.debug("Parsing script configuration file " + scriptConfigFile);
        }
        // isFile() is false for a missing path and also for a directory of that name, so both stop
        // construction here.
        if (!scriptConfigFile.isFile()) {
            final String format = Messages.get("TimeSeriesDialog.script_config_not_found");
            throw new Exception(TextUtils.format(format, scriptConfigFile.toString()));
        }
        // Open and parse script configuration file.
        ScriptType scriptType = CastorUtils.parse(scriptConfigFile, ScriptType.class);

        script = new Script();

        // Time zone.
        TimeZone timeZone = WaterCoachUtils.parseTimeZone(scriptType);
        // A configuration without a time zone still loads. It falls back to GMT, and all later
        // date/time parsing uses that zone.
        if (timeZone == null) {
            script.setTimeZone(TimeZoneUtils.GMT);
            logger.warn("Time zone is not specified in the script configuration file.");
            if (logger.isDebugEnabled()) {
                logger.debug("Time zone (default) = GMT");
            }
        }
        else {
            script.setTimeZone(timeZone);
            if (logger.isDebugEnabled()) {
                logger.debug("Time zone = " + timeZone.getID());
            }
        }

        // Start/stop date/time of script.
        DateTimeType timeType;

        // Elements scriptStart and scriptStop are deprecated: log error and pop up warning if present.
        timeType = scriptType.getScriptStart();
        // Each deprecated element gets its own modal error dialog, so a user may see two dialogs
        // before the combined check below aborts construction.
        if (timeType != null) {
            logger.error("Element scriptStart in script configuration is deprecated.");
            final String configError = Messages.get("WaterCoach.config_error");
            final String message = Messages.get("WaterCoach.script_start_deprecated");
            JOptionPane.showMessageDialog(App.getMainWindow(), message, configError, JOptionPane.ERROR_MESSAGE);
        }
        timeType = scriptType.getScriptStop();
        if (timeType != null) {
            logger.error("Element scriptStop in script configuration is deprecated.");
            final String configError = Messages.get("WaterCoach.config_error");
            final String message = Messages.get("WaterCoach.script_stop_deprecated");
            JOptionPane.showMessageDialog(App.getMainWindow(), message, configError, JOptionPane.ERROR_MESSAGE);
        }
        // Runs after both dialogs so the user is told about every deprecated element. A
        // configuration that has either element is then always refused, with this non-localized
        // message.
        if (scriptType.getScriptStart() != null || scriptType.getScriptStop() != null) {
            final String message = "scriptStart != null || scriptStop != null";
            throw new Exception(message);
        }

        // Start/stop date/time of data, start date/time of display.

        // Start date/time of data.
        // This is used as the default start date/time for each frame.
        // It does contain a time as well.
        timeType = scriptType.getDataStart();
        // Null when the dataStart element is absent, because parseDateTime returns null for a
        // missing element. It becomes the fallback start of every frame that gives no start of its
        // own.
        FastGregorianCalendar dataStart = parseDateTime(timeType);
        script.setDataStart(dataStart);
        if (logger.isDebugEnabled()) {
            logger.debug("Start date/time of data = " + dataStart.getTime());
        }

        // Stop date/time of data.
        // This is used as the default stop date/time for each frame.
        timeType = scriptType.getDataStop();
        FastGregorianCalendar dataStop = null;
        // Without a dataStop element, the stop is one calendar day after dataStart. For example, a
        // dataStart at 06:00 gives a dataStop at 06:00 the next day. If dataStart is also absent,
        // the else branch parses a null element and dataStop stays null.
        if (timeType == null && dataStart != null) {
            // Use one day after start date/time of data.
            dataStop = dataStart.duplicate();
            dataStop.add(FastGregorianCalendar.DATE, 1);
        }
        else {
            dataStop = parseDateTime(timeType);
        }
        script.setDataStop(dataStop);
        if (logger.isDebugEnabled()) {
            logger.debug("Stop date/time of data = " + dataStop.getTime());
        }

        // Start date/time of display.
        // If no displayed start time is available, the start date/time of data is used.
        timeType = scriptType.getDisplayStart();
        // The fallback reuses the dataStart element itself, so display and data start are equal
        // when displayStart is absent, and the shift computed below is then zero.
        if (timeType == null) {
            timeType = scriptType.getDataStart();
        }
        FastGregorianCalendar displayStart = parseDateTime(timeType);
        script.setDisplayStart(displayStart);
        if (displayStart != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Displayed start date/time  = " + displayStart.getTime());
            }
        } else {
            // Reached only when both displayStart and dataStart are missing, because of the
            // fallback above.
            logger.error("Start date/time of data is not specified.");
        }

        // Time shift between displayed and absolute times [minutes].
        long duration = 
            WaterCoachUtils.computeTimeShiftFromDataToDisplay(dataStart, displayStart);
        // Stored on the script in minutes, as the log line states, so displayed times can be
        // mapped back to data times.
        script.setTimeShiftFromDataToDisplay(duration);
        if (logger.isDebugEnabled()) {
            logger.debug("Time shift from data to display = " + duration + " minutes");
        }


        // Start parsing stories.
        try {
            // Forecast table.
            parseForecastTable(scriptType);
            // Stories.
            parseStories(scriptType, timeZone, fewsEnvironment.getRegionConfig());
            // Dictionary.
            parseDictionary(scriptType);
        }
        catch (Exception exception) {
            // Any failure while parsing the table, stories or dictionary is shown in one error
            // dialog. It is then rethrown, wrapped with the localized config-error prefix and the
            // original exception as its cause.
            String configError = Messages.get("WaterCoach.config_error");
            // Show warning.
            JOptionPane.showMessageDialog(App.getMainWindow(),
                exception.getMessage(),
                configError,
                JOptionPane.ERROR_MESSAGE);
            throw new Exception(configError + ":  " + exception.getMessage(), exception);
        }
    }

    /**
     * Get scenario name.
     * @return scenario name.
     */
    public String getName() {
        // Returns the scenario name, not the script name. The script name appears only as the last
        // element of databasePath.
        return scenarioName;
    }
    
    /**
     * Get location of script.
     * @return script directory.
     */
    public File getDatabasePath() {
        // This is the script directory, not the root of the scenario database.
        return databasePath;
    }
  
    /**
     * Get parsed script object.
     * @return script object.
     */
    public Script getScript() {
        return script;
    }
  
    /**
     * Get parsed application configuration object.
     * @return application configuration object.
     */
    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }

    /**
     * Get parsed forecast table object.
     * @return forecast table object.
     */
    public ForecastTable getForecastTable() {
        // Null when the configuration has no forecastTable element.
        return forecastTable;
    }

    /**
     * Get parsed dictionary object.
     * @return dictionary object.
     */
    public Dictionary getDictionary() {
        // Null when no dictionary file could be chosen for the locale.
        return dictionary;
    }

    
    /************************************************************
     *   PRIVATE METHODS
     *************************************************************/

    /**
     * Parse a date/time set from script config.
     * @param timeType date/time.
     * @return date/time.
     */
    private FastGregorianCalendar parseDateTime(DateTimeType timeType) {

        // Returns null for a missing element so callers can choose their own fallback, such as the
        // data window for frames or the one-day default for dataStop.
        FastGregorianCalendar dateTime = null;

        //  Parse and set date/time if the option is present.
        if (timeType != null) {
            // Date and time are combined in the script's time zone. This needs script.setTimeZone
            // to have run first, which the constructor does before any date is parsed.
            dateTime = WaterCoachUtils.combineDateAndTime(
                    timeType.getDate(), timeType.getTime(), script.getTimeZone());
        }
    
        return dateTime;
    }

    /**
     * Parse stories.
     * @param scriptType script configuration type.
     * @param timeZone time zone
     * @param regionConfig region configuration
     */
    private void parseStories(ScriptType scriptType, TimeZone timeZone, RegionConfig regionConfig) throws Exception{

        Story story;

        // Without a choice element the script has neither stories nor scheduled workflows, and the
        // script's story list is left as created.
        if(scriptType.getScriptTypeChoice() == null) return;

        // The choice is either a stories block or a workflow block. A stories block without an
        // inbox or stories simply adds nothing.
        if (scriptType.getScriptTypeChoice().getStories() != null) { // Script with stories

            // Parse inbox.
            InboxType inboxType = scriptType.getScriptTypeChoice().getStories().getInbox();
            // The inbox is parsed and added before the numbered stories, so it is the first story
            // handed to addStory.
            if (inboxType != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Parsing inbox");
                }
                story = parseInbox(inboxType);
                script.addStory(story);
            }

            // Parse stories.
            int numberOfStories = scriptType.getScriptTypeChoice().getStories().getStoryCount();
            // storyIndex starts at 0 and is passed as the story number. Error messages in
            // parseTitle report it plus one, so the first story is reported as 1.
            for (int storyIndex = 0; storyIndex < numberOfStories; storyIndex++) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Parsing story " + storyIndex);
                }
                story = parseStory(scriptType.getScriptTypeChoice().getStories().getStory(storyIndex),
                        storyIndex);
                script.addStory(story);
            }
        } else { // Script with scheduled workflows
            // The workflow branch gets the time zone as parsed, which may be null when the file
            // sets none, rather than the GMT default stored on the script.
            final ScheduledWorkflows scheduledWorkflows = ScheduledWorkflows.createFromCastor(
                    scriptType.getScriptTypeChoice().getWorkflow(), timeZone, regionConfig);
            script.setScheduledWorkflows(scheduledWorkflows);
        }
    }


    /**
     * Parse inbox.
     * @param inboxType inbox type
     * @return story object.
     */
    private Story parseInbox(InboxType inboxType) throws Exception {

        Story    story;
        Frame    frame;
        String   title;
        int      frameNumber;

        story = new Story();

        // Story title.
        title = parseTitle(inboxType.getTitle(), -1);
        story.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story title = " + title);
        }

        // Set this story as the inbox.
        story.setInbox(true);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story is inbox = true");
        }

        // Parse frames.
        frameNumber = inboxType.getFrameCount();
        // Frame indices restart at 0 for each story. Error messages therefore identify a frame
        // only within its story.
        for (int index = 0; index < frameNumber; index++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing frame " + index);
            }
            frame = parseFrame(inboxType.getFrame(index), index, story);
            story.addFrame(frame);
        }

        return story;
    }


    /**
     * Parse a single story.
     * @param storyType story type.
     * @param storyNumber story number, -1 for inbox.
     * @return story object.
     */
    private Story parseStory(StoryType storyType, int storyNumber) throws Exception {

        Story    story;
        Frame    frame;
        String   title;
        int      frameNumber;

        story = new Story();

        // Story title.
        title = parseTitle(storyType.getTitle(), storyNumber);
        story.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story title = " + title);
        }

        // Determine whether the story is the inbox.
        boolean isInbox = false;
        // Only -1 marks a story as the inbox. The loop in parseStories passes indices from 0
        // upward.
        if (storyNumber == -1) {
            isInbox = true;
        }
        story.setInbox(isInbox);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story is inbox = " + isInbox);
        }

        // Parse frames.
        frameNumber = storyType.getFrameCount();
        for (int index = 0; index < frameNumber; index++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing frame " + index);
            }
            frame = parseFrame(storyType.getFrame(index), index, story);
            story.addFrame(frame);
        }

        return story;
    }
    

    /**
     * Parse a single frame.
     * @param frameType frame type.
     * @param frameNumber frame number.
     * @param story story the frame belongs to.
     * @return frame.
     */
    private Frame parseFrame(FrameType frameType, int frameNumber, Story story)
                                                    throws Exception {

        Frame frame; 
        int[]       requiredExperienceLevel;
        String      title;
        Calendar    start;
        Calendar    stop;
        boolean     popup;
        boolean     once;

        // The experience levels are passed straight to the Frame constructor, along with the
        // application config, scenario frame and owning story.
        requiredExperienceLevel = frameType.getRequiredExperienceLevel();
        frame = new Frame(applicationConfig, requiredExperienceLevel, scenarioFrame, story);
        
        // Frame title.
        title = parseTitle(frameType.getTitle(), frameNumber);
        frame.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame title = " + title);
        }

        // Frame start time.
        start = parseDateTime(frameType.getStart());
        if (start == null) {
            // Calendar.clone gives each frame its own calendar, so changing one frame's start
            // cannot move the script's data start or another frame's start.
            start = (Calendar) script.getDataStart().clone();
        }
        frame.setStart(start);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame start = " + start.getTime());
        }
        
        // Frame end time.
        stop = parseDateTime(frameType.getStop());
        if (stop == null) {
            // Same cloning as for the start: without its own stop, a frame runs until the script's
            // data stop.
            stop = (Calendar) script.getDataStop().clone();
        }
        frame.setStop(stop);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame stop = " + stop.getTime());
        }
        
        // Frame popup.
        popup = frameType.getPopup();
        frame.setPopup(popup);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame pop-up = " + popup);
        }

        // Frame once.
        once = frameType.getOnce();
        frame.setOnce(once);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame once = " + once);
        }

        // Frame conditions.
        int conditionNumber = frameType.getConditionCount();
        // Each condition is checked against the forecast table built earlier. An unknown column or
        // row aborts the whole configuration.
        for (int index = 0; index < conditionNumber; index++) {
            Condition condition = parseCondition(frameType.getCondition(index));
            frame.addCondition(condition);
        }

        // Frame file.
        File file = parseFile(frameType.getFile(), frameNumber);
        if (file != null) {
            frame.setFile(file);
            if (logger.isDebugEnabled()) {
                logger.debug("   Frame file = " + file);
            }
        }
        
        // Frame workflow.
        frame.setWorkflow(frameType.getWorkflow());

        // Frame message.
        String message = parseMessage(frameType.getMessage(), frameNumber);
        // Only a non-null message is set. A frame with no message elements keeps whatever default
        // Frame has.
        if (message != null) {
            frame.setMessage(message);
            if (logger.isDebugEnabled()) {
                logger.debug("   Frame message = " + message);
            }
        }

        return frame;
    }

    /**
     * Parse dictionary type.
     * @param scriptType script configuration type.
     */
    private void parseDictionary(ScriptType scriptType) throws Exception {
        // Without a dictionaryFiles element the dictionary field stays null.
        if(scriptType.getDictionaryFiles() == null) return;

        File dictionaryFile = null;
        File defaultDictionaryFile = null;
        String applicationLocale = applicationConfig.getLocaleString();

        int numberOfDictionaryFiles = scriptType.getDictionaryFiles().getDictionaryFileCount();
        // The first entry in the application locale wins and stops the scan. Lang-less entries
        // overwrite one another, so the last one seen before a match is the default. For example,
        // with entries [no lang a.xml, nl b.xml, no lang c.xml], locale nl picks b.xml and locale
        // en picks c.xml.
        for (int i = 0; i < numberOfDictionaryFiles; i++) {
            DictionaryFile file = scriptType.getDictionaryFiles().getDictionaryFile(i);
            LanguageType languageType = file.getLang();
            if (languageType == null) {
                defaultDictionaryFile = new File(databasePath, file.getContent());
            }
            else {
                String language = languageType.toString();
                if (language.equals(applicationLocale)) {
                    dictionaryFile = new File(databasePath, file.getContent());
                    break;
                }
            }
        }
        // Falls back to the lang-less file only when no entry matched the locale.
        if (dictionaryFile == null) {
            dictionaryFile = defaultDictionaryFile;
        }
        // Do not produce warning message here.
        if (dictionaryFile == null) {
            // Missing dictionary files are not an error here. The caller sees a null dictionary
            // instead.
            return;
        }
        
        // The chosen file is resolved against the script directory, like all other configured
        // files.
        dictionary = new Dictionary(applicationConfig, dictionaryFile);
    }


    /**
     * Parse forecast table type.
     * @param scriptType script configuration type.
     */
    private void parseForecastTable(ScriptType scriptType) throws Exception {

        
        // Leaves forecastTable null, which parseCondition later treats as having no columns.
        if(scriptType.getForecastTable() == null) return;
        
        // Create object.
        forecastTable = new ForecastTable();
        
        // Parse forecast table header.
        ForecastTableHeaderType forecastTableHeaderType =
            scriptType.getForecastTable().getHeader();
        
        int numberOfColumns = forecastTableHeaderType.getColumnCount();
        
        String applicationLocale = applicationConfig.getLocaleString(); 

        if (logger.isDebugEnabled()) {
            logger.debug("Parsing " + numberOfColumns + " columns in header of forecast table");
        }
        for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
            ForecastTableColumnType forecastTableColumnType;
            
            String columnId = forecastTableHeaderType.getColumn(columnIndex).getId();
    
            // All entries sharing an id are handled together at the id's first occurrence, so
            // later occurrences are skipped once a header exists. If the first pass added nothing,
            // a later occurrence scans again.
            if (forecastTable.hasHeader(columnId)) {
                continue;
            }
            
            String id = null;
            String content = null;
            String unit = null;
            boolean isEditable = false;
            boolean isExport = false;
            String exportName = null;
            ForecastTableColumnTypeType columnType = null;

            // The default column specifications.
            String defaultId = null;
            String defaultContent = null;
            String defaultUnit = null;
            boolean defaultIsEditable = false;
            boolean defaultIsExport = false;
            String defaultExportName = null;
            ForecastTableColumnTypeType defaultColumnType = null;

            
            // Scans this entry and all later entries with the same id. Within the preferred and
            // within the default group, a later entry overwrites an earlier one.
            for (int i = columnIndex; i < numberOfColumns; i++) {
                forecastTableColumnType = forecastTableHeaderType.getColumn(i);
                String columnIdI = forecastTableColumnType.getId();
                if (columnIdI.equals(columnId)) {
                    boolean isDefault = true;
                    LanguageType lang = forecastTableColumnType.getLang();
                    // An entry in a language other than the locale is not dropped. It is logged
                    // and kept as a default candidate, just like a lang-less entry.
                    if (lang != null) {
                        if (!lang.toString().equals(applicationLocale)) {
                            final String text =
                                "forecastTable header Column " + columnIdI + " " +
                                "not available in preferred language, " +
                                "default language will be used";
                            logger.error(text);
                        }
                        else {
                            // This column is available in the preferred language.
                            isDefault = false;
                        }
                    }
                    
                    // For example, with column Q given as lang en "Flow" and lang nl "Debiet",
                    // locale nl uses "Debiet". Locale de treats both as defaults, so the later
                    // one, "Debiet", is used.
                    if (isDefault) {
                        defaultId = forecastTableColumnType.getId();
                        defaultContent = forecastTableColumnType.getContent();
                        defaultUnit = forecastTableColumnType.getUnit();
                        defaultIsEditable = forecastTableColumnType.getIsEditable();
                        defaultIsExport = forecastTableColumnType.getIsExport();
                        defaultExportName = forecastTableColumnType.getExportName();
                        defaultColumnType = forecastTableColumnType.getType();
                    }
                    else {
                        id = forecastTableColumnType.getId();
                        content = forecastTableColumnType.getContent();
                        unit = forecastTableColumnType.getUnit();
                        isEditable = forecastTableColumnType.getIsEditable();
                        isExport = forecastTableColumnType.getIsExport();
                        exportName = forecastTableColumnType.getExportName();
                        columnType = forecastTableColumnType.getType();
                    }
                }
            }
    
            // A column is added if it has content in the preferred or the default language.
            if (content != null || defaultContent != null) {            
                // If column was not defined in application language, use default.
                if (content == null) {
                    id = defaultId;
                    content = defaultContent;
                    unit = defaultUnit;
                    isEditable = defaultIsEditable;
                    isExport = defaultIsExport;
                    exportName = defaultExportName;
                    columnType = defaultColumnType;
                }
    
                // An editable column is always exported, whatever isExport the XML gives.
                if (isEditable) {
                    isExport = true;
                }
                
                if (logger.isDebugEnabled()) {
                    logger.debug("   Column " + (columnIndex + 1) + ":" + " " + content +
                                 "      id = " + id +
                                 "      unit = " + unit +
                                 "      isEditable = " + isEditable +
                                 "      isExport = " + isExport +
                                 "      exportName = " + exportName);
                }
                // Headers are added only when they have content. A column id left without any
                // content is unknown to hasHeader, so cells and conditions that use it fail.
                ForecastTableHeader header = new ForecastTableHeader(id, content, unit, isEditable, isExport, exportName, columnType);
                forecastTable.addHeader(header);
            }
        }
        
        // Parse forecast table rows.
        int numberOfRows = scriptType.getForecastTable().getRowCount();

        if (logger.isDebugEnabled()) {
            logger.debug("Parsing " + numberOfRows + " rows of forecast table");
        }
        // Rows are parsed after all headers, so the cell check below sees the complete header set.
        for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Row " + (rowIndex + 1));
            }
            ForecastTableRowType forecastTableRowType =
                scriptType.getForecastTable().getRow(rowIndex);
            String rowId = forecastTableRowType.getId();
            ForecastTableRow row = new ForecastTableRow(rowId);
            if (logger.isDebugEnabled()) {
                logger.debug("      id = " + rowId);
            }

            // Parse forecast table cells.
            int numberOfCells = forecastTableRowType.getCellCount();

            if (logger.isDebugEnabled()) {
                logger.debug("      Parsing " + numberOfCells + " cells");
            }
            for (int cellIndex = 0; cellIndex < numberOfCells; cellIndex++) {
                ForecastTableCellType cellType = forecastTableRowType.getCell(cellIndex);
                String columnId = cellType.getColumnId();
                String cellText = cellType.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("         Column " + (cellIndex + 1) + ":" + " " + columnId +
                                 " = " + cellText);
                }
                
                // Check that the header of this cell is documented.
                if (!forecastTable.hasHeader(columnId)) {
                    final String configError =
                        Messages.get("WaterCoach.config_error");
                    final String format =
                        Messages.get("WaterCoach.forecast_column_not_found");
                    String message = TextUtils.format(format, columnId);
                    throw new Exception(configError + ":  " + message);                    
                }
                
                LanguageType languageType = cellType.getLang();

                boolean isDefault = false;
                boolean isApplicationLocale = false;
                if (languageType == null) {
                    isDefault = true;
                }
                else if (languageType.toString().equals(applicationLocale)) {
                    isApplicationLocale = true;
                }

                // A cell in the locale is always passed to addEntry. A lang-less cell is used only
                // when the row has no entry for that column yet. Cells in any other language are
                // dropped. So a lang-less cell placed after a localized one is ignored.
                if (isApplicationLocale ||
                    (isDefault && !row.hasEntry(columnId))) {
                    row.addEntry(columnId, cellText);
                }
            }
            
            // Add row to forecast table.
            forecastTable.addRow(row);
        }

        // Initial note.
        ForecastNoteType forecastNoteType = scriptType.getForecastNote();

        if (forecastNoteType != null) {
            // Only an initial text whose lang equals the locale is used; lang-less texts are not a
            // fallback here. The first match wins. If none matches, setInitialNote is never
            // called.
            int initialTextCount = forecastNoteType.getInitialText().length;
            for (int initialTextIndex = 0;
                 initialTextIndex < initialTextCount;
                 initialTextIndex++) {
                
                LanguageType languageType = 
                    forecastNoteType.getInitialText()[initialTextIndex].getLang();
                String language = languageType == null ? null : languageType.toString();
                if (language != null && language.equals(applicationLocale)) {
                    String initialNote =
                        forecastNoteType.getInitialText()[initialTextIndex].getContent();
                    forecastTable.setInitialNote(initialNote);
                    break;
                }
            }
        }
        else {
            // A configuration without a forecastNote gets an empty initial note, not null.
            forecastTable.setInitialNote("");
        }
    }

    /**
     * Parse title.
     * @param titleTypes array of titles.
     * @param i frame counter, -1 if inbox.
     * @return title in language of application.
     */
    private String parseTitle(TitleType[] titleTypes, int i) throws Exception {
        // Uses the same rule as parseFile and parseMessage: the first title in the locale wins and
        // ends the loop, and otherwise the last lang-less title seen is used.
        final int numberOfTitles = titleTypes.length;
        String   applicationLocale = applicationConfig.getLocaleString();
        String   defaultTitle = null;
        String   title = null;
        for (int titleIndex = 0; titleIndex < numberOfTitles; titleIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing title " + titleIndex);
            }
            TitleType titleType = titleTypes[titleIndex];
            LanguageType languageType = titleType.getLang();
            String language = null;
            if (languageType == null) {
                defaultTitle = titleType.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story title = " + defaultTitle);
                }
            }
            else {
                language = languageType.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of title is " + language);
                }
                if (language.equals(applicationLocale)) {
                    title = titleType.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story title = " + title);
                    }
                    break;
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " +
                                             applicationLocale);
                    }
                }
            }
        }
        // If no title is found, use "inbox" for the inbox or report an error.
        if (title == null && defaultTitle == null) {
            if (i == -1) {
                title = "inbox";
            }
            else if (numberOfTitles > 0) {
                final String format = Messages.get("WaterCoach.title_not_found");
                String message = TextUtils.format(format, Integer.toString(i + 1));
                logger.error(message);
                throw new Exception(message);
            }
        }
        else if (title == null) {
            // Reached when no localized title was found but a lang-less one was.
            title = defaultTitle;
        }
        return title;
    }


    /**
     * Parse file.
     * @param fileTypes array of fileTypes of screens.
     * @param i frame counter.
     * @return name of screen file in language of application.
     */
    private File parseFile(FileType[] fileTypes, int i) throws Exception {
        // An empty array makes this method return null, so a frame without screen files is
        // allowed.
        final int numberOfFiles = fileTypes.length;
        final String   applicationLocale = applicationConfig.getLocaleString();
        String   defaultFile = null;
        String   screenFile = null;
        for(int screenFileIndex = 0; screenFileIndex < numberOfFiles; screenFileIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing file " + screenFileIndex);
            }
            FileType fileType = fileTypes[screenFileIndex];
            LanguageType languageType = fileType.getLang();
            String language = null;
            if (languageType == null) {
                defaultFile = fileType.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story file = " + defaultFile);
                }
            }
            else {
                language = languageType.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of file is " + language);
                }
                if (language.equals(applicationLocale)) {
                    screenFile = fileType.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story file = " + screenFile);
                    }
                    break;
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " +
                                             applicationLocale);
                    }
                }
            }
        }

        // If a language-specific screen configuration file name is found,
        // then return it; otherwise return the default file name (if given).
        // If no screen configuration file is given,
        // an error message is displayed.
        String fileName = null;
        File file = null;
        // The chosen name is resolved relative to the script directory. A localized name takes
        // priority over the lang-less default.
        if (screenFile != null) {
            fileName = screenFile;
            file = new File(databasePath, fileName);
        }
        else {
            if (defaultFile != null) {
                fileName = defaultFile;
                file = new File(databasePath, fileName);
            }
            else {
                // Files are listed, but none is in the locale or without a lang, so the frame
                // cannot be shown. Reported as frame number i + 1.
                if (numberOfFiles > 0) {
                    final String format =
                        Messages.get("WaterCoach.script_file_not_given");
                    String message = TextUtils.format(format, Integer.toString(i + 1));
                    logger.error(message);                    
                    throw new Exception(message);
                }
            }
        }

        // Check whether the screen configuration file exists.
        if (file != null && !file.exists()) {
            final String configError = Messages.get("WaterCoach.file_not_found");
            final String format = Messages.get("WaterCoach.script_file_not_found");
            // The format receives two arguments: the resolved path, then the 1-based frame number.
            String message = TextUtils.format(format, file.getCanonicalPath(), Integer.toString(i + 1));
            throw new Exception(configError + ":  " + message);
        }

        return file;
    }


    /**
     * Parse message.
     * @param messageTypes array of messageTypes.
     * @param i message counter.
     * @return message in language of application.
     */
    private String parseMessage(MessageType[] messageTypes, int i) throws Exception {
        // Uses the same selection rule as parseTitle and parseFile: the first entry in the locale,
        // otherwise the last lang-less entry.
        final int numberOfMessages = messageTypes.length;
        String   applicationLocale = applicationConfig.getLocaleString();
        String   defaultMessage = null;
        String   messageItem = null;
        for(int messageItemIndex = 0; messageItemIndex < numberOfMessages; messageItemIndex++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing message " + messageItemIndex);
            }
            MessageType messageType = messageTypes[messageItemIndex];
            LanguageType languageType = messageType.getLang();
            String language = null;
            if (languageType == null) {
                defaultMessage = messageType.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story message = " + defaultMessage);
                }
            }
            else {
                language = languageType.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of message is " + language);
                }
                if (language.equals(applicationLocale)) {
                    messageItem = messageType.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story message = " + messageItem);
                    }
                    break;
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " +
                                             applicationLocale);
                    }
                }
            }
        }
        String message = null;
        if (messageItem != null) {
            message = messageItem;
        }
        else {
            if (defaultMessage != null) {
                message = defaultMessage;
            }
            else {
                // Messages are listed, but none is usable for this locale, so the error names
                // frame i + 1. An empty list returns null silently.
                if (numberOfMessages > 0) {
                    final String format =
                        Messages.get("WaterCoach.script_message_not_found");
                    String messageText = TextUtils.format(format, Integer.toString(i + 1));
                    throw new Exception(messageText);
                }
            }
        }
        return message;
    }


    /**
     * Parse a single condition.
     * @param conditionType one condition.
     * @return a condition.
     */
    private Condition parseCondition(ConditionType conditionType) throws Exception {
        
        Condition condition = null;
        // A null condition element gives a null result rather than an exception.
        if (conditionType != null) {
            
            // Column and row of forecastTable.
            String columnId = conditionType.getColumnId();
            String rowId = conditionType.getRowId();
            if (logger.isDebugEnabled()) {
                logger.debug("Condition for parameter " + columnId +
                             " at location " + rowId + ": ");
            }
            
            // Check that this column of forecastTable is documented.
            if (forecastTable == null || !forecastTable.hasHeader(columnId)) {
                final String configError =
                    Messages.get("WaterCoach.config_error");
                final String format =
                    Messages.get("WaterCoach.forecast_column_not_found");
                String message = TextUtils.format(format, columnId);
                
                JOptionPane.showMessageDialog(App.getMainWindow(),
                  message,
                  configError,
                  JOptionPane.ERROR_MESSAGE);

                throw new Exception(configError + ":  " + message);                    
            }
            
            // Check that this row of forecastTable is documented.
            if (!forecastTable.hasRow(rowId)) {
                final String configError =
                    Messages.get("WaterCoach.config_error");
                final String format =
                    Messages.get("WaterCoach.forecast_row_not_found");
                String message = TextUtils.format(format, rowId);
                
                JOptionPane.showMessageDialog(App.getMainWindow(),
                                              message,
                                              configError,
                                              JOptionPane.ERROR_MESSAGE);

                throw new Exception(configError + ":  " + message);                    
            }
            
            // ConditionTypeChoice.
            ConditionTypeChoice conditionTypeChoice = conditionType.getConditionTypeChoice();
            
            // Condition variable type.
            String conditionVariableType = null;

            // Condition variables.
            OperatorForBooleanType operatorForBooleanType = null;
            boolean booleanValue;
            OperatorForIntegerType operatorForIntegerType = null;
            int integerValue;
            OperatorForDateTimeType operatorForDateTimeType = null;
            Calendar dateTimeValue;

            // Create a condition.
            if (conditionTypeChoice.getIfForecastPublished() != null) {
                conditionVariableType = "ForecastPublished";
                operatorForBooleanType = 
                    conditionTypeChoice.getIfForecastPublished().getOperator();
                booleanValue = 
                    conditionTypeChoice.getIfForecastPublished().getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionVariableType + " " +
                                 operatorForBooleanType + " " +
                                 booleanValue);
                }
                // Each condition keeps a reference to this ScriptConfig, together with the column
                // and row it tests.
                return new Condition(this, conditionVariableType, columnId, rowId,
                                     operatorForBooleanType, booleanValue);
            }
            else if (conditionTypeChoice.getIfForecastValue() != null) {
                conditionVariableType = "ForecastValue";
                operatorForIntegerType =
                    conditionTypeChoice.getIfForecastValue().getOperator();
                integerValue = 
                    conditionTypeChoice.getIfForecastValue().getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionVariableType + " " +
                                 operatorForIntegerType + " " +
                                 integerValue);
                }
                return new Condition(this, conditionVariableType, columnId, rowId,
                                     operatorForIntegerType, integerValue);
            }
            else if (conditionTypeChoice.getIfForecastPublicationTime() != null) {
                conditionVariableType = "ForecastPublicationTime";
                operatorForDateTimeType =
                    conditionTypeChoice.getIfForecastPublicationTime().getOperator();
                // The publication time is read in the script's time zone, the same as the data and
                // frame times, so comparisons use one zone.
                dateTimeValue = 
                    WaterCoachUtils.combineDateAndTime(conditionTypeChoice.
                            getIfForecastPublicationTime().getValue().getDate(), 
                            conditionTypeChoice.getIfForecastPublicationTime().getValue().getTime(), 
                            script.getTimeZone());
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionVariableType + " " +
                                 operatorForDateTimeType + " " +
                                 dateTimeValue.getTime());
                }
                return new Condition(this, conditionVariableType, columnId, rowId,
                                     operatorForDateTimeType, dateTimeValue);
            }

        }
        // Only reached for a null condition element, or when the choice holds none of the three
        // tests.
        return condition;
    }
}
