/*
 * Loads one script of the water coach scenario from script_config.xml in the directory
 * databasePath/scenario/script and turns it into a Script, an optional ForecastTable and an
 * optional Dictionary. The constructor does all the work in a fixed order. The time zone comes
 * first, because every date conversion in parseDateTime reads it from the script. Then come the
 * data and display times, the forecast table, the stories or scheduled workflows, and finally the
 * dictionary. The forecast table must be parsed before the stories, since frame conditions are
 * checked against its column and row ids. Localized elements are chosen by matching their lang
 * attribute against the application locale string, with an element without lang as the fallback.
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
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.gui.ScenarioFrame;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All state is filled in while the constructor runs; the public getters only read it and there are
 * no setters.
 */
public class ScriptConfig {
    /**
     * Localized strings for the dialogs and exception texts, loaded from the "messages" bundle in
     * the package of WaterCoachDisplay and shared by all instances.
     */
    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");

    /**
     * Selected scenario read once at construction; it is what getName returns.
     */
    private final String scenarioName;
    /**
     * Selected script name, used only to build the script directory.
     */
    private final String scriptName;
    /**
     * Handed to every Frame created in parseFrame.
     */
    private final ScenarioFrame scenarioFrame;
    /**
     * The script directory itself, not the scenario database root; dictionary and frame files are
     * resolved relative to it.
     */
    private File databasePath;
    /**
     * Built step by step by the constructor and the parse methods; it must exist before
     * parseDateTime is called, because that reads its time zone.
     */
    private Script script;
    private final ApplicationConfig applicationConfig;
    /**
     * Stays null when the script has no forecastTable element.
     */
    private ForecastTable forecastTable = null;
    /**
     * Stays null when the script lists no dictionary file, or none for the current locale and no
     * default.
     */
    private Dictionary dictionary;
    private static final Logger logger = LogManager.getLogger();

    /**
     * Throws when the script directory cannot be built, when script_config.xml is not a regular
     * file, when deprecated scriptStart/scriptStop elements are present, or when parsing the
     * table, stories or dictionary fails.
     */
    public ScriptConfig(FewsEnvironment fewsEnvironment, ApplicationConfig applicationConfig, ScenarioFrame scenarioFrame) throws Exception {

        this.applicationConfig = applicationConfig;
        this.scenarioFrame = scenarioFrame;

        // Both names are read once, so a later change of the selection in applicationConfig does
        // not affect this instance.
        scenarioName = this.applicationConfig.getSelectedScenario();
        scriptName = this.applicationConfig.getSelectedScript();

        // Get the path to the script configuration file
        File scriptConfigDirectory;
        try {
            // The scenario directory lies between the database path and the script directory
            scriptConfigDirectory = new File(this.applicationConfig.getScenarioDatabasePath(), scenarioName);
            scriptConfigDirectory = new File(scriptConfigDirectory, scriptName);
            databasePath = scriptConfigDirectory;
        } catch (NullPointerException npx)  {
            throw new Exception(messages.getString("WaterCoach.scenario_dir_not_found"));
        }  
        
        // The file name is fixed; each script directory holds exactly one configuration file under
        // this name.
        File scriptConfigFile = new File(scriptConfigDirectory, "script_config.xml");
        if (logger.isDebugEnabled()) {
            logger.debug("Parsing script configuration file " + scriptConfigFile);
        }
        // isFile is false for a missing path and also for a directory with this name.
        if (!scriptConfigFile.isFile()) {
            String fileNotFoundException = TextUtils.format(messages.getString("TimeSeriesDialog.script_config_not_found"), scriptConfigFile.toString());
            throw new Exception(fileNotFoundException);
        }

        // The generic Castor parse result is cast to the root type of the script configuration.
        ScriptType scriptType = (ScriptType) CastorUtils.parse(scriptConfigFile, ScriptType.class);

        // Created before any date is parsed, because parseDateTime takes the time zone from this
        // object.
        script = new Script();

        // Parse time zone
        TimeZone timeZone = WaterCoachUtils.parseTimeZone(scriptType);
        // Without a time zone in the configuration, all dates in the script are interpreted in
        // GMT.
        if (timeZone == null) {
            script.setTimeZone(TimeZoneUtils.GMT);
            logger.warn("Time zone is not specified in the script configuration file.");
            if (logger.isDebugEnabled()) {
                logger.debug("Time zone (default) = GMT");
            }
        } else {
            script.setTimeZone(timeZone);
            if (logger.isDebugEnabled()) {
                logger.debug("Time zone = " + timeZone.getID());
            }
        }

        // Parse the date/time of the earliest and latest data for use in the script
        // Note that the use of scriptStart/Stop elements is deprecated and replaced by dataStart/Stop elements
        DateTimeType scriptStartType = scriptType.getScriptStart();
        // Each deprecated element gets its own dialog, and only after both checks is a single
        // exception thrown, so the user sees every problem at once.
        if (scriptStartType != null) {
            logger.error("Element scriptStart in script configuration is deprecated.");
            String title = messages.getString("WaterCoach.config_error");
            JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.script_start_deprecated"), title, JOptionPane.ERROR_MESSAGE);
        }
        DateTimeType scriptStopType = scriptType.getScriptStop();
        if (scriptStopType != null) {
            logger.error("Element scriptStop in script configuration is deprecated.");
            String title = messages.getString("WaterCoach.config_error");
            JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.script_stop_deprecated"), title, JOptionPane.ERROR_MESSAGE);
        }
        if (scriptStartType != null || scriptStopType != null) {
            throw new Exception("scriptStart != null || scriptStop != null");
        }
        DateTimeType dataStartType = scriptType.getDataStart();
        // parseDateTime returns null when the dataStart element is absent.
        Calendar dataStart = parseDateTime(dataStartType);
        script.setDataStart(dataStart);
        if (logger.isDebugEnabled()) {
            logger.debug("Start date/time of data = " + dataStart.getTime());
        }
        DateTimeType dataStopType = scriptType.getDataStop();
        Calendar dataStop = null;
        if (dataStopType == null) {
            // Cloned so that adding a day does not move dataStart too. For example, a dataStart of
            // 10:00 on one day gives a dataStop of 10:00 on the next day in the script time zone.
            dataStop = (Calendar) dataStart.clone();
            // Add 1 day to latest data time
            dataStop.add(Calendar.DATE, 1);
        } else {
            dataStop = parseDateTime(dataStopType);
        }
        script.setDataStop(dataStop);
        if (logger.isDebugEnabled()) {
            logger.debug("Stop date/time of data = " + dataStop.getTime());
        }

        // Parse the displayed start date/time
        Calendar displayStart = null;
        DateTimeType displayStartType = scriptType.getDisplayStart();
        // If a start date is given for the displayed data in the script configuration file, use this date
        if (displayStartType != null) {
            displayStart = parseDateTime(displayStartType);
        } else {
            // Otherwise use the earliest date/time in the data
            displayStart = parseDateTime(dataStartType);
        }
        script.setDisplayStart(displayStart);
        // displayStart can only be null here when both displayStart and dataStart are absent.
        if (displayStart != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Displayed start date/time  = " + displayStart.getTime());
            }
        } else {
            logger.error("Start date/time of data is not specified.");
        }

        // Compute the time shift in minutes from start of the data to start of the display
        long timeShiftFromDataToDisplay = WaterCoachUtils.computeTimeShiftFromDataToDisplay(dataStart, displayStart);
        script.setTimeShiftFromDataToDisplay(timeShiftFromDataToDisplay);
        if (logger.isDebugEnabled()) {
            logger.debug("Time shift from data to display = " + timeShiftFromDataToDisplay + " minutes");
        }

        // The forecast table must be parsed before the stories, because parseCondition checks
        // frame conditions against its headers and rows.
        try {
            // Parse the forecast table
            parseForecastTable(scriptType);

            // Parse the stories
            parseStories(scriptType, fewsEnvironment.getRegionConfig());

            // Parse the dictionary files
            parseDictionary(scriptType);
        } catch (Exception ex) {
            // Any parse failure is shown to the user in a dialog and then rethrown with the dialog
            // title as prefix, keeping the original exception as cause.
            String title = messages.getString("WaterCoach.config_error");
            JOptionPane.showMessageDialog(null, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            throw new Exception(title + ":  " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the scenario name, not the script name.
     */
    public String getName() {
        return scenarioName;
    }

    /**
     * The script directory, as built in the constructor.
     */
    public File getDatabasePath() {
        return databasePath;
    }

    public Script getScript() {
        return script;
    }

    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }

    /**
     * Null when the script has no forecast table.
     */
    public ForecastTable getForecastTable() {
        return forecastTable;
    }

    /**
     * Null when no dictionary file was selected.
     */
    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * Returns null for a null element; otherwise combines its date and time parts in the script
     * time zone, so the time zone must already be set.
     */
    private Calendar parseDateTime(DateTimeType dateTimeType) {
        Calendar dateTime = null;
        if (dateTimeType != null) {
            dateTime = WaterCoachUtils.combineDateAndTime(dateTimeType.getDate(), dateTimeType.getTime(), script.getTimeZone());
        }
        return dateTime;
    }

    /**
     * A script holds either stories (with an optional inbox) or scheduled workflows, never both;
     * this chooses between them on whether the stories element is present.
     */
    private void parseStories(ScriptType scriptType, RegionConfig regionConfig) throws Exception {
        // Without a choice element, the script gets neither stories nor workflows.
        if (scriptType.getScriptTypeChoice() == null) return;
        if (scriptType.getScriptTypeChoice().getStories() != null) {
            // Get an inbox if any
            InboxType inboxType = scriptType.getScriptTypeChoice().getStories().getInbox();
            // The inbox, when present, is added to the script before the numbered stories.
            if (inboxType != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Parsing inbox");
                }
                Story inbox = parseInbox(inboxType);
                script.addStory(inbox);
            }

            // Get the stories
            int n = scriptType.getScriptTypeChoice().getStories().getStoryCount();
            // The zero-based index is passed on so that errors can name the story by its one-based
            // number.
            for (int i = 0; i < n; i++) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Parsing story " + i);
                }
                Story story = parseStory(scriptType.getScriptTypeChoice().getStories().getStory(i), i);
                script.addStory(story);
            }
        } else {
            // Without stories, the workflow element is turned into scheduled workflows using the
            // region configuration of the FEWS environment.
            ScheduledWorkflows scheduledWorkflows =
                    ScheduledWorkflows.createFromCastor(scriptType.getScriptTypeChoice().getWorkflow(), regionConfig);
            script.setScheduledWorkflows(scheduledWorkflows);
        }
    }

    /**
     * Builds the inbox as a Story marked as inbox, with its frames parsed in order.
     */
    private Story parseInbox(InboxType inboxType) throws Exception {
        Story inbox = new Story();

        // Get the story (Title element)
        String title = parseTitle(inboxType.getTitle(), -1);
        inbox.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story title = " + title);
        }

        boolean isInbox = true;
        inbox.setInbox(isInbox);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story is inbox = " + isInbox);
        }

        int n = inboxType.getFrameCount();
        for (int i = 0; i < n; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing frame " + i);
            }
            // Each frame gets the inbox as its owning story.
            Frame frame = parseFrame(inboxType.getFrame(i), i, inbox);
            inbox.addFrame(frame);
        }

        return inbox;
    }

    /**
     * Builds one story with its title and frames; storyIndex is zero-based and is used in error
     * messages.
     */
    private Story parseStory(StoryType storyType, int storyIndex) throws Exception {
        Story story = new Story();

        // Get the story (title)
        String title = parseTitle(storyType.getTitle(), storyIndex);
        story.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story title = " + title);
        }

        boolean isInbox = false;
        if (storyIndex == -1) {
            isInbox = true;
        }
        story.setInbox(isInbox);
        if (logger.isDebugEnabled()) {
            logger.debug("   Story is inbox = " + isInbox);
        }

        // Get the frames available in this story
        int frameCount = storyType.getFrameCount();
        // Frames are parsed in document order, and each gets the story it belongs to.
        for (int i = 0; i < frameCount; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing frame " + i);
            }
            Frame frame = parseFrame(storyType.getFrame(i), i, story);
            story.addFrame(frame);
        }

        return story;
    }

    /**
     * Builds one frame; times that are not given fall back to the data period of the script, and
     * optional parts (file, message) are set only when present.
     */
    private Frame parseFrame(FrameType frameType, int frameIndex, Story story) throws Exception {

        // Create the frame
        Frame frame = new Frame(applicationConfig, frameType.getRequiredExperienceLevel(), scenarioFrame, story);

        // Get the frame title
        String title = parseTitle(frameType.getTitle(), frameIndex);
        frame.setTitle(title);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame title = " + title);
        }

        // Get the start time of the frame
        Calendar frameStart = parseDateTime(frameType.getStart());
        if (frameStart == null) {
            // Cloned so that the frame never shares a Calendar instance with the script; changing
            // one cannot move the other.
            frameStart = (Calendar) script.getDataStart().clone();
        }
        frame.setStart(frameStart);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame start = " + frameStart.getTime());
        }

        // Get the end time of the frame
        Calendar frameStop = parseDateTime(frameType.getStop());
        if (frameStop == null) {
            // Same clone rule as for the start: a frame without a stop ends at the script data
            // stop.
            frameStop = (Calendar) script.getDataStop().clone();
        }
        frame.setStop(frameStop);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame stop = " + frameStop.getTime());
        }

        // Get the pop-up value
        boolean popup = frameType.getPopup();
        frame.setPopup(popup);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame pop-up = " + popup);
        }

        // Get the once value
        boolean once = frameType.getOnce();
        frame.setOnce(once);
        if (logger.isDebugEnabled()) {
            logger.debug("   Frame once = " + once);
        }

        // Get the conditions, if any
        for (int i = 0, n = frameType.getConditionCount(); i < n; i++) {
            ConditionType conditionType = frameType.getCondition(i);
            Condition condition = parseCondition(conditionType);
            frame.addCondition(condition);
        }

        // Have the displayed file loaded by the frame
        File file = parseFile(frameType.getFile(), frameIndex);
        if (file != null) {
            frame.setFile(file);
            if (logger.isDebugEnabled()) {
                logger.debug("   Frame file = " + file);
            }
        }

        // pick the right message
        String message = null;
        // The workflow is copied as given, including null when the frame names none.
        frame.setWorkflow(frameType.getWorkflow());

        // Null only when the frame has no message elements.
        message = parseMessage(frameType.getMessage(), frameIndex);
        if (message != null) {
            frame.setMessage(message);
            if (logger.isDebugEnabled()) {
                logger.debug("   Frame message = " + message);
            }
        }

        return frame;
    }

    /**
     * Picks at most one dictionary file: an entry matching the locale wins at once, otherwise the
     * default entry is used.
     */
    private void parseDictionary(ScriptType scriptType) throws Exception {
        if (scriptType.getDictionaryFiles() == null) return;

        String language = applicationConfig.getLocaleString();
        int n = scriptType.getDictionaryFiles().getDictionaryFileCount();
        File dictionaryFile = null;
        File defaultDictionaryFile = null;
        for (int i = 0; i < n; i++) {
            DictionaryFile df = scriptType.getDictionaryFiles().getDictionaryFile(i);
            LanguageType languageType = df.getLang();
            // An entry without lang is the default; with several such entries the last one read
            // before a match wins.
            if (languageType == null) { // Default value
                defaultDictionaryFile = new File(databasePath, df.getContent());
            } else {
                // The first entry whose language equals the locale string ends the search, so
                // later entries, including later defaults, are never read.
                if (languageType.toString().equals(language)) { // Specific value
                    dictionaryFile = new File(databasePath, df.getContent());
                    break;
                }
            }
        }
        // For example, with entries [no lang: a.xml, lang L: b.xml], locale L selects b.xml and
        // any other locale selects a.xml.
        if (dictionaryFile == null) dictionaryFile = defaultDictionaryFile;
        if (dictionaryFile == null) return;

        // Only reached when a file was selected; otherwise dictionary stays null.
        dictionary = new Dictionary(applicationConfig, dictionaryFile);
    }

    /**
     * Builds the headers first and then the rows, because every cell is checked against the parsed
     * headers; the initial note is read last.
     */
    private void parseForecastTable(ScriptType scriptType) throws Exception {
        if (scriptType.getForecastTable() == null) return;

        forecastTable = new ForecastTable();

        // Parse the forecast table header
        ForecastTableHeaderType forecastTableHeader = scriptType.getForecastTable().getHeader();
        int n = forecastTableHeader.getColumnCount();
        String language = applicationConfig.getLocaleString();
        if (logger.isDebugEnabled()) {
            logger.debug("Parsing " + n + " columns in header of forecast table");
        }
        for (int i = 0; i < n; i++) {
            String id = forecastTableHeader.getColumn(i).getId();
            // Prevent that same id columns are added twice
            boolean isNew = !forecastTable.hasHeader(id);
            if (isNew) {
                String preferredId = null;
                String defaultId = null;

                String headerText = null;
                String defaultHeaderText = null;

                String unit = null;
                String defaultUnit = null;

                boolean isEditable = false;
                boolean defaultIsEditable = false;

                boolean isExport = false;
                boolean defaultIsExport = false;

                String exportName = null;
                String defaultExportName = null;

                ForecastTableColumnTypeType columnType = null;
                ForecastTableColumnTypeType defaultColumnType = null;

                // Look for the text data corresponding to the active language,
                // also look for default and use it if it is available and no data for the active language is found.
                for (int j = i; j < n; j++) { // Only the current and next columns are searched for column data
                    ForecastTableColumnType column = forecastTableHeader.getColumn(j);
                    String currentId = column.getId();
                    if (currentId.equals(id)) { // Parse the header data of the current column   
                        boolean useDefaultValue = true;
                        if (column.getLang() != null) { // Header data has been localized
                            // If this type of header data exists for the selected language, assign it to the table header
                            if (!column.getLang().toString().equals(language)) {
                                logger.error("forecastTable header Column " + currentId + " not available in preferred language, default language will be used");

                            } else {
                                useDefaultValue = false;
                            }
                        }
                        if (useDefaultValue) { // Default value
                            defaultId = column.getId();
                            defaultHeaderText = column.getContent();
                            defaultUnit = column.getUnit();
                            defaultIsEditable = column.getIsEditable();
                            defaultIsExport = column.getIsExport();
                            defaultExportName = column.getExportName();
                            defaultColumnType = column.getType();
                        } else { // Value for the selected language
                            preferredId = column.getId();
                            headerText = column.getContent();
                            unit = column.getUnit();
                            isEditable = column.getIsEditable();
                            isExport = column.getIsExport();
                            exportName = column.getExportName();
                            columnType = column.getType();
                        }
                    }
                }

                // A header is added only when some matching column has text; otherwise no header
                // is made for this id, and a later column with the same id may try again.
                if ((headerText != null) || (defaultHeaderText != null)) {
                    // For example, columns [A without lang "Level", A with lang L "Peil"]: locale
                    // L gives the header "Peil", and any other locale gives "Level".
                    if (headerText == null) { // Header data for the selected language has not been localized
                        preferredId = defaultId;
                        headerText = defaultHeaderText;
                        unit = defaultUnit;
                        isEditable = defaultIsEditable;
                        isExport = defaultIsExport;
                        exportName = defaultExportName;
                        columnType = defaultColumnType;
                    }

                    // Make sure that editable columns are always exported.
                    if (isEditable) isExport = true;

                    if (logger.isDebugEnabled()) {
                        logger.debug("   Column " + (i + 1) + ": " + headerText
                                + "      id = " + preferredId
                                + "      unit = " + unit
                                + "      isEditable = " + isEditable
                                + "      isExport = " + isExport
                                + "      exportName = " + exportName
                        );
                    }


                    // Set the header of the column
                    ForecastTableHeader header = new ForecastTableHeader(preferredId, headerText, unit, isEditable, isExport, exportName, columnType);
                    forecastTable.addHeader(header);
                }
            }
        }

        // Parse the forecast table          
        n = scriptType.getForecastTable().getRowCount();
        if (logger.isDebugEnabled()) {
            logger.debug("Parsing " + n + " rows of forecast table");
        }
        for (int i = 0; i < n; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Row " + (i + 1));
            }
            ForecastTableRowType rowType = scriptType.getForecastTable().getRow(i);

            // Set the ID of the row
            String rowId = rowType.getId();
            ForecastTableRow forecastTableRow = new ForecastTableRow(rowId);
            if (logger.isDebugEnabled()) {
                logger.debug("      id = " + rowId);
            }

            // Set the cell values in the row
            int m = rowType.getCellCount();
            if (logger.isDebugEnabled()) {
                logger.debug("      Parsing " + m + " cells");
            }
            for (int j = 0; j < m; j++) {
                ForecastTableCellType cell = rowType.getCell(j);
                String columnId = cell.getColumnId();
                String cellContent = cell.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("         Column " + (j + 1) + ": " + columnId + " = " + cellContent);
                }

                // Check whether an id in rowType is present in column type
                if (!forecastTable.hasHeader(columnId)) {
                    String title = messages.getString("WaterCoach.config_error");
                    String message = TextUtils.format(messages.getString("WaterCoach.forecast_column_not_found"), columnId);
                    throw new Exception(title + ":  " + message);
                }

                // Check whether the cell type is available in the specified language
                LanguageType languageType = cell.getLang();
                boolean isDefaultLanguage = false;
                boolean isSelectedLanguage = false;
                if (languageType == null) { // Default value
                    isDefaultLanguage = true;
                } else if (languageType.toString().equals(language)) { // Specific value
                    isSelectedLanguage = true;
                }

                // Selected language or default language when selected language not available
                if (isSelectedLanguage || (isDefaultLanguage && !forecastTableRow.hasEntry(columnId))) {
                    forecastTableRow.addEntry(columnId, cellContent);
                }
            }

            // Add the row to the table
            forecastTable.addRow(forecastTableRow);
        }

        // Parse the initial note, if any
        ForecastNoteType note = scriptType.getForecastNote();
        // Only an initial text whose lang equals the locale is used, the first such entry; there
        // is no fallback to a text without lang.
        if (note != null) {
            int n2 = note.getInitialText().length;
            for (int i = 0; i < n2; i++) {
                if (note.getInitialText()[i].getLang() != null && note.getInitialText()[i].getLang().toString().equals(language)) {   // Selected language
                    String initialNote = note.getInitialText()[i].getContent();
                    forecastTable.setInitialNote(initialNote);
                    break;
                }
            }
        } else {
            // An absent note element gives an empty initial note; a note element with no matching
            // language leaves the note as ForecastTable sets it.
            forecastTable.setInitialNote("");
        }
    }

    /**
     * Returns the title in the locale language, else the default title. storyIndex -1 marks the
     * inbox, and other values are zero-based story or frame indexes used in the error message.
     */
    private String parseTitle(TitleType[] array, int storyIndex) throws Exception {
        int n = array.length;
        String defaultTitle = null;
        String title = null;
        String language = applicationConfig.getLocaleString();
        // The loop stops at the first entry in the locale language; an entry without lang seen
        // before it is kept only as the fallback.
        for (int i = 0; i < n; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing title " + i);
            }
            TitleType titleTypeChoice = array[i];
            LanguageType languageTypeChoice = titleTypeChoice.getLang();
            String currentLanguage = null;
            if (languageTypeChoice == null) {
                defaultTitle = titleTypeChoice.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story title = " + defaultTitle);
                }
            } else {
                currentLanguage = languageTypeChoice.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of title is " + currentLanguage);
                }
                if (currentLanguage.equals(language)) {
                    title = titleTypeChoice.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story title = " + title);
                    }
                    break;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " + language);
                    }
                }
            }
        }
        // Test if the title argument has a null value
        if (title == null && defaultTitle == null) {
            String message;
            if (storyIndex == -1) {
                // The inbox falls back to the fixed title "inbox" instead of failing.
                title = "inbox";
            } else {
                // With at least one title entry but none usable, it throws with the one-based
                // index; for index 2 the message names 3. With no entries at all, null is
                // returned.
                if (n > 0) {
                    message = TextUtils.format(messages.getString("WaterCoach.title_not_found"), Integer.toString(storyIndex + 1));
                    logger.error(message);
                    throw new Exception(message);
                }
            }
        } else {
            if (title == null) {
                title = defaultTitle;
            }
        }

        return title;
    }

    /**
     * Picks a localized file name like parseTitle and resolves it against the script directory.
     * The result is null when there are no file elements; an unusable list or a missing file
     * throws.
     */
    private File parseFile(FileType[] array, int frameIndex) throws Exception {
        int n = array.length;
        String defaultContent = null;
        String content = null;
        String language = applicationConfig.getLocaleString();
        for (int i = 0; i < n; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing file " + i);
            }
            FileType fileTypeChoice = array[i];
            LanguageType languageTypeChoice = fileTypeChoice.getLang();
            String currentLanguage = null;
            if (languageTypeChoice == null) {
                defaultContent = fileTypeChoice.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story file = " + defaultContent);
                }
            } else {
                currentLanguage = languageTypeChoice.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of file is " + currentLanguage);
                }
                if (currentLanguage.equals(language)) {
                    content = fileTypeChoice.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story file = " + content);
                    }
                    break;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " + language);
                    }
                }
            }
        }
        // Resolve the specified file relative to the database path
        File file = null;
        // A file in the locale language wins over the default; with entries present but neither
        // usable, the frame configuration is an error.
        if (content != null) {
            file = new File(databasePath, content);
        } else if (defaultContent != null) {
            file = new File(databasePath, defaultContent);
        } else if (n > 0) {
            String message = TextUtils.format(messages.getString("WaterCoach.script_file_not_given"), Integer.toString(frameIndex + 1));
            logger.error(message);
            throw new Exception(message);
        }
        // Check whether file exists
        if (file != null && !file.exists()) {
            String title = messages.getString("WaterCoach.file_not_found");
            String message = TextUtils.format(messages.getString("WaterCoach.script_file_not_found"), file.getCanonicalPath(), Integer.toString(frameIndex + 1));
            throw new Exception(title + ":  " + message);
        }

        return file;
    }

    /**
     * Picks a localized message with the same rules as parseFile but without resolving a path. The
     * result is null when there are no message elements; otherwise it throws if none is usable.
     */
    private String parseMessage(MessageType[] array, int frameIndex) throws Exception {
        int n = array.length;
        String defaultContent = null;
        String content = null;
        String language = applicationConfig.getLocaleString();
        for (int i = 0; i < n; i++) {
            if (logger.isDebugEnabled()) {
                logger.debug("   Parsing message " + i);
            }
            MessageType messageTypeChoice = array[i];
            LanguageType languageTypeChoice = messageTypeChoice.getLang();
            String currentLanguage = null;
            if (languageTypeChoice == null) {
                defaultContent = messageTypeChoice.getContent();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Default story message = " + defaultContent);
                }
            } else {
                currentLanguage = languageTypeChoice.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("      Language of message is " + currentLanguage);
                }
                if (currentLanguage.equals(language)) {
                    content = messageTypeChoice.getContent();
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which corresponds to the preferred language.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("      Language-specific story message = " + content);
                    }
                    break;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug(", which does not correspond to the preferred language " + language);
                    }
                }
            }
        }

        String message = null;

        if (content != null) {
            message = content;
        } else if (defaultContent != null) {
            message = defaultContent;
        } else if (n > 0) {
            message = TextUtils.format(messages.getString("WaterCoach.script_message_not_found"), Integer.toString(frameIndex + 1));
            throw new Exception(message);
        }

        return message;
    }

    /**
     * Turns one condition element into a Condition tied to a forecast table cell. Its column and
     * row ids must exist in the table parsed by parseForecastTable.
     */
    private Condition parseCondition(ConditionType conditionType) throws Exception {

        Condition condition = null;
        if (conditionType != null) {
            String columnId = conditionType.getColumnId();
            String rowId = conditionType.getRowId();
            if (logger.isDebugEnabled()) {
                logger.debug("Condition for parameter " + columnId + " at location " + rowId + ": ");
            }
            // Check whether an id in rowType is present in column type
            if (!forecastTable.hasHeader(columnId)) {
                String title = messages.getString("WaterCoach.config_error");
                String message = TextUtils.format(messages.getString("WaterCoach.forecast_column_not_found"), columnId);
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                throw new Exception(title + ":  " + message);
            }
            // Check whether an id in rowType is present in row type
            if (!forecastTable.hasRow(rowId)) {
                String title = messages.getString("WaterCoach.config_error");
                String message = TextUtils.format(messages.getString("WaterCoach.forecast_row_not_found"), rowId);
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                throw new Exception(title + ":  " + message);
            }

            // Get the conditions                
            ConditionTypeChoice conditionTypeChoice = conditionType.getConditionTypeChoice();
            String conditionName = null;
            // The three condition kinds are tested in this order, and the first one present
            // decides; if none is present, null is returned.
            if (conditionTypeChoice.getIfForecastPublished() != null) {
                conditionName = "ForecastPublished";
                OperatorForBooleanType operator = conditionTypeChoice.getIfForecastPublished().getOperator();
                boolean value = conditionTypeChoice.getIfForecastPublished().getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionName + " " + operator + " " + value);
                }
                // A boolean condition on whether the forecast for this cell is published.
                condition = new Condition(this, conditionName, columnId, rowId, operator, value);
            } else if (conditionTypeChoice.getIfForecastValue() != null) {
                conditionName = "ForecastValue";
                OperatorForIntegerType operator = conditionTypeChoice.getIfForecastValue().getOperator();
                int value = conditionTypeChoice.getIfForecastValue().getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionName + " " + operator + " " + value);
                }
                // An integer comparison of the forecast value for this cell.
                condition = new Condition(this, conditionName, columnId, rowId, operator, value);
            } else if (conditionTypeChoice.getIfForecastPublicationTime() != null) {
                conditionName = "ForecastPublicationTime";
                OperatorForDateTimeType operator = conditionTypeChoice.getIfForecastPublicationTime().getOperator();
                // The publication time is interpreted in the script time zone, the same as all
                // other dates in the script.
                Calendar publicationTime = WaterCoachUtils.combineDateAndTime(conditionTypeChoice.getIfForecastPublicationTime().getValue().getDate(),
                        conditionTypeChoice.getIfForecastPublicationTime().getValue().getTime(), script.getTimeZone());
                if (logger.isDebugEnabled()) {
                    logger.debug(conditionName + " " + operator + " " + publicationTime.getTime());
                }
                condition = new Condition(this, conditionName, columnId, rowId, operator, publicationTime);
            }
        }

        return condition;
    }
}
