/*
 * Reads one system monitor display configuration file and turns it into flags, tab names,
 * mnemonics and data for the bulletin board, bulletin board plus and import status tabs. The
 * constructor does all the parsing once and stores the results in fields, and the getters only
 * read those fields. Two file formats are accepted: a forecaster notes display file yields only
 * the bulletin board plus tab, while a system monitor display file can enable any of the three
 * tabs. Log event constraints are collected from the config files of the region's log entries
 * archiver module instances, and parsing failures are logged and leave the affected tab
 * unavailable.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType;
import nl.ixvodex.fews.castor.ForecasterNotesDisplayComplexType;
import nl.ixvodex.fews.castor.ForecasterNotesElements;
import nl.ixvodex.fews.castor.ForecasterNotesElementsChoice;
import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.castor.MessageTemplateComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.castor.TimeThresholdComplexType;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemMonitorConfiguration {
    private final static Logger log = LogManager.getLogger();
    /**
     * Sentinel meaning "no mnemonic configured"; the has...TabMnemonic methods compare against
     * this backslash value.
     */
    private static char no_mnemonic = '\\';
    private final RegionConfig regionConfig;
    private DataStore dataStore;
    private ConfigFile configFile;
    private SystemMonitorDisplayComplexType displayComplexType;
    private ForecasterNotesElements forecasterNotesElements;

    private boolean bulletinBoardTabAvailable = false;
    private boolean bulletinBoardPlusTabAvailable = false;
    private boolean importStatusTabAvailable = false;

    private char bulletinBoardTabMnemonic;
    private char bulletinBoardPlusTabMnemonic;
    private char importStatusTabMnemonic;

    private TimeThresholds defaultTimeThresholds;
    private HashMap extraTimeThresholds;
    /**
     * Starts as an empty array, so the getter returns an empty array rather than null when no
     * bulletin board plus tab is configured.
     */
    private LogEventConstraintComplexType[] logEventConstraints = new LogEventConstraintComplexType[0];
            

    public SystemMonitorConfiguration(DataStore dataStore, RegionConfig regionConfig, ConfigFile configFile) throws FileNotFoundException {
        if(dataStore == null) {
            throw new IllegalArgumentException("Argument 'dataStore' is null !");
        }
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.configFile = configFile;
        // With no config file, every tab stays unavailable and all other fields keep their
        // defaults.
        if(this.configFile == null) return;
        // A forecaster notes display file carries only forecaster notes elements, so it enables
        // just the bulletin board plus tab, without a mnemonic, and leaves displayComplexType
        // null.
        if(isForecasterNotesDisplayConfigFile()) {            
            ForecasterNotesDisplayComplexType type = unmarshalForecasterNotesDisplay();
            // An unmarshal error has already been logged; returning here leaves every tab
            // unavailable.
            if(type == null) {
                return;
            }
            bulletinBoardPlusTabAvailable = true;
            bulletinBoardPlusTabMnemonic = no_mnemonic;
            forecasterNotesElements = type.getForecasterNotesElements();
            logEventConstraints = createLogEventConstraints(this.dataStore, regionConfig);
            return;
        }
        displayComplexType = unmarshal();
        if(displayComplexType == null) {
            return;
        }
        if(displayComplexType.getBulletinBoard() != null) {
            bulletinBoardTabAvailable = true;
            bulletinBoardTabMnemonic = getMnemonic(displayComplexType.getBulletinBoard().getTabMnemonic());
        }
        // The log event constraints are collected only when the bulletin board plus tab is
        // configured.
        if(displayComplexType.getBulletinBoardPlus() != null) {
            bulletinBoardPlusTabAvailable = true;
            bulletinBoardPlusTabMnemonic = getMnemonic(displayComplexType.getBulletinBoardPlus().getTabMnemonic());
            forecasterNotesElements = displayComplexType.getBulletinBoardPlus().getForecasterNotesElements();          
            logEventConstraints = createLogEventConstraints(this.dataStore, regionConfig);
        }


        // The import status tab is enabled only if the default thresholds and every extra
        // threshold entry parse and validate; one failure leaves it unavailable even though its
        // mnemonic has been set.
        if(displayComplexType.getImportStatus() != null) {
            importStatusTabMnemonic = getMnemonic(displayComplexType.getImportStatus().getTabMnemonic());
            defaultTimeThresholds = createDefaultTimeThresholds();
            if(defaultTimeThresholds != null) {
                extraTimeThresholds = createExtraTimeThresholds();
                if(extraTimeThresholds != null) {
                    importStatusTabAvailable = true;
                }
            }           
        }
    }

    /**
     * Matches the schema name exactly and case-sensitively; if reading it throws, the error is
     * logged and the file is treated as a system monitor display file.
     */
    private boolean isForecasterNotesDisplayConfigFile() {
        String schemaName;
        try {
            schemaName = configFile.getSchemaName();
        } catch (Exception e) {
            log.error(e);
            return false;
        }
        if(schemaName.equals("forecasterNotesDisplay.xsd")) return true;
        return false;
    }

    /**
     * Returns null for forecaster notes display files, because displayComplexType is never set for
     * them.
     */
    public String getDefaultSelectedTab() {
        if(displayComplexType == null) return null;
        if(displayComplexType.getDefaultSelectedTab() == null) return null;
        return displayComplexType.getDefaultSelectedTab().toString();
    }


    public boolean isBulletinBoardTabAvailable() {
        return bulletinBoardTabAvailable;
    }

    public boolean isBulletinBoardPlusTabAvailable() {
        return bulletinBoardPlusTabAvailable;
    }

    public boolean isImportStatusTabAvailable() {
        return importStatusTabAvailable;
    }

    /**
     * Returns null unless the bulletin board plus tab was enabled, even when the elements were
     * read.
     */
    public ForecasterNotesElements getForecasterNotesElements() {
        if(! bulletinBoardPlusTabAvailable) return null;
        return forecasterNotesElements;
    }


    public boolean hasBulletinBoardTabMnemonic() {
        if(bulletinBoardTabMnemonic != no_mnemonic) return true;
        return false;
    }

    public boolean hasBulletinBoardPlusTabMnemonic() {
        if(bulletinBoardPlusTabMnemonic != no_mnemonic) return true;
        return false;
    }

    public boolean hasImportStatusTabMnemonic() {
        if(importStatusTabMnemonic !=no_mnemonic) return true;
        return false;
    }

    public char getImportStatusTabMnemonic() {
        return importStatusTabMnemonic;
    }

    public char getBulletinBoardTabMnemonic() {       
        return bulletinBoardTabMnemonic;
    }

    public char getBulletinBoardPlusTabMnemonic() {
        return bulletinBoardPlusTabMnemonic;
    }

    public String getImportStatusTabName() {
        if(importStatusTabAvailable) {
            return displayComplexType.getImportStatus().getTabName();
        }
        return "";
    }

    public String getBulletinBoardTabName() {
        if(bulletinBoardTabAvailable) {
            return displayComplexType.getBulletinBoard().getTabName();
        }
        return ""; 
    }

    public String getBulletinBoardPlusTabName() {
        // The extra null check covers forecaster notes display files, where the tab is available
        // but there is no display type to take a name from; those get an empty name.
        if(bulletinBoardPlusTabAvailable && displayComplexType != null) {
            return displayComplexType.getBulletinBoardPlus().getTabName();
        }
        return ""; 
    }

    /**
     * Uses the template ids from the choice when it has any, wrapping each in a template that
     * holds only its id; otherwise it returns the full msgTemplate entries. A missing choice gives
     * an empty array.
     */
    public MessageTemplateComplexType[] getBulletinBoardPlusTabTemplates() {
        if(bulletinBoardPlusTabAvailable) {            
            ForecasterNotesElementsChoice forecasterNotesElementsChoice = forecasterNotesElements.getForecasterNotesElementsChoice();
            if(forecasterNotesElementsChoice == null) return new MessageTemplateComplexType[0];
            if(forecasterNotesElementsChoice.getMessageTemplateCount() > 0) {               
                return getMessageTemplates(forecasterNotesElementsChoice.getMessageTemplate());
            }
            else {
                return forecasterNotesElementsChoice.getMsgTemplate();
            }
        }
        return new MessageTemplateComplexType[0];     
    }


    public LogEntryEventCode[] getBulletinBoardPlusTabEventCodes() throws Exception {
        if(bulletinBoardPlusTabAvailable) {                                  
            // Event codes are converted through LogEntryEventCode, with the config file passed
            // along; a missing event code list gives an empty array, as does an unavailable tab.
            if(forecasterNotesElements.getEventCode() != null) return LogEntryEventCode.createFromCastor(forecasterNotesElements.getEventCode(), configFile);
            return LogEntryEventCode.clasz.emptyArray();
        }
        return LogEntryEventCode.clasz.emptyArray();
    }

    public String[] getBulletinBoardPlusTabUsers() {
        if(bulletinBoardPlusTabAvailable) {            
            return forecasterNotesElements.getUserTemplate();
        }
        return Clasz.strings.emptyArray();
    }
    
    /**
     * The configured default node is returned only if the region has a topology and that topology
     * contains the node; otherwise an error is logged and null is returned.
     */
    public String getTopologyNodeId() {
        if(! bulletinBoardPlusTabAvailable) return null;
        if(forecasterNotesElements.getDefaultTopologyNodeId() == null) return null;
        String defaultTopologyNodeId = forecasterNotesElements.getDefaultTopologyNodeId();
        if(!regionConfig.getTopology().isTopologyConfigured() || regionConfig.getTopology().getNode(defaultTopologyNodeId) == null) {
            log.error("topologyNodeId " + defaultTopologyNodeId + "  configured in ForecasterNotesDisplay does not exist  !");
            return null;
        }
        return defaultTopologyNodeId;
    }
    
    public String getAreaId() {
        if(! bulletinBoardPlusTabAvailable) return null;
        if(forecasterNotesElements.getDefaultAreaId() == null) return null;
        return forecasterNotesElements.getDefaultAreaId();        
    }


    public TimeThresholds getDefaultTimeThresholds() {
        return defaultTimeThresholds;
    }

    /**
     * @return Returns a <code>HashMap</code> with <code>String</code> keys (dataFeedId) and <code>TimeThresHolds</code> values.
     */
    public HashMap getExtraTimeThresholds() {        
        // Null when the import status section is absent or when any extra threshold entry was
        // rejected, in which case the import status tab is unavailable.
        return extraTimeThresholds;
    }

    public LogEventConstraintComplexType[] getLogEventConstraints() {
        return logEventConstraints;
    }

    /**
     * Returns null when unmarshalling fails, after logging the file URL and the exception; the
     * constructor treats null as "nothing configured".
     */
    private SystemMonitorDisplayComplexType unmarshal() {
        SystemMonitorDisplayComplexType type = null;
        try {
            type = (SystemMonitorDisplayComplexType)configFile.unmarshal(SystemMonitorDisplayComplexType.class);
        }
        catch(DataStoreException e) {
            log.error("{} :", configFile.getUrl(), e);
        }
        return type;
    }

    private ForecasterNotesDisplayComplexType unmarshalForecasterNotesDisplay() {
        ForecasterNotesDisplayComplexType type = null;
        try {
            type = (ForecasterNotesDisplayComplexType)configFile.unmarshal(ForecasterNotesDisplayComplexType.class);
        }
        catch(DataStoreException e) {
            log.error("{} :", configFile.getUrl(), e);
        }
        return type;
    }

    /**
     * Expects the import status section to contain a default time threshold; it is only called
     * after getImportStatus() has been checked for null.
     */
    private TimeThresholds createDefaultTimeThresholds() {
        return createTimeThresholds(displayComplexType.getImportStatus().getDefaultTimeThreshold().getTimeThreshold());
    }

    /**
     * Builds a map from data feed id to thresholds. An empty array gives an empty map, which is
     * still valid. The first entry with a blank id or invalid thresholds stops the loop and makes
     * the result null, so a partial map is never returned. A repeated id keeps the last entry's
     * thresholds.
     */
    private HashMap createExtraTimeThresholds() {
        boolean valid = true;
        HashMap map = new HashMap();
        ExtraTimeThresholdComplexType[] extraTimeThreshold = displayComplexType.getImportStatus().getExtraTimeThreshold();
        int length = extraTimeThreshold.length;
        if(length > 0) {
            for(int i = 0; i < length; i++ ) {
                ExtraTimeThresholdComplexType type = extraTimeThreshold[i];
                String dataFeedId = type.getDataFeedId();
                if(dataFeedId.trim().length() > 0) {
                    TimeThresholds thresholds = createTimeThresholds(type.getTimeThreshold());
                    if(thresholds != null) {
                        map.put(dataFeedId, thresholds);
                    }
                    else {
                        valid = false;
                        break;
                    }
                }
                else {
                    log.error(configFile.getUrl()+ " : dataFeedId is empty !");
                    valid = false;
                    break;
                }
            }
        }
        if(!valid) {
            map = null;
        }
        return map;
    }

    /**
     * Converts each configured period length and color in order, then accepts them only if the
     * period lengths are ascending. For example, 1 hour, 6 hours, 24 hours gives a TimeThresholds,
     * while 6 hours, 1 hour is logged and gives null. Any conversion exception is logged and also
     * gives null.
     */
    private TimeThresholds createTimeThresholds(TimeThresholdComplexType timeThresholds[]) {
        TimeThresholds thresholds = null;
        int length = timeThresholds.length;
        long[] periodLengths = new long[length];
        Color[] colors = new Color[length];
        try {
            for(int i = 0; i < length; i++ ) {
                TimeThresholdComplexType type = timeThresholds[i];
                periodLengths[i] = CastorUtils.getRelativeTimeFromCastor(type.getPeriodLength(),configFile);
                colors[i] = CastorUtils.createColorFromCastor(type.getColor(),configFile);
            }
            // The check covers the whole array, from index 0 to its length.
            if(LongArrayUtils.isAscending(periodLengths,0, periodLengths.length)) {
                thresholds = new TimeThresholds(periodLengths, colors);
            }
            else {
                log.error(configFile.getUrl() +  " :   lastImportTimeThreshold - periodLength's should be ascending !");
            }
        }
        catch(Exception e) {
            log.error(e);
        }
        return thresholds;
    }

    /**
     * Takes the first non-blank character after trimming, so " Alt" gives 'A'. Null, empty or
     * all-blank input gives the no_mnemonic sentinel.
     */
    private char getMnemonic(String mnemonicString) {
        char mnemonic = no_mnemonic;
        if(mnemonicString != null) {
            String trimmed = mnemonicString.trim();
            if(trimmed.length() > 0) {
                mnemonic = trimmed.charAt(0);                
            }
        }
        return mnemonic;
    }

    /**
     * Goes through the region's module instances, picks those whose module class is the log
     * entries archiver, and unmarshals each one's active config file as an archive run. From
     * export archive runs it keeps only constraints with a non-blank event code or message text.
     * For example, eventCode " " with messageText "Forecast" is kept, while both blank is dropped.
     */
    private static LogEventConstraintComplexType[] createLogEventConstraints(DataStore dataStore,RegionConfig regionConfig) {
        ArrayList list = new ArrayList(30);
        ConfigFileSelection activeModuleConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveModuleConfigFiles();
        ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        int size = moduleInstanceDescriptors.size();
        for(int i = 0; i < size; i++) {
            ModuleInstanceDescriptor descriptor = (ModuleInstanceDescriptor)moduleInstanceDescriptors.get(i);
            if(descriptor.getModuleDescriptor().getClassName().equals("nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver")) {
                // A module instance without an active config file is skipped silently.
                ConfigFile file = activeModuleConfigFiles.get(descriptor);
                if(file != null) {                    
                    ArchiveRunComplexType type = null;
                    try {
                        type = (ArchiveRunComplexType)file.unmarshal(ArchiveRunComplexType.class);
                    }
                    catch(DataStoreException e) {
                        // A file that fails to unmarshal is logged and skipped, so the remaining
                        // archiver instances are still read.
                        log.error(e);
                        continue;
                    }
                    ExportArchiveRunComplexType exportArchiveRun = type.getArchiveRunComplexTypeChoice().getExportArchiveRun();
                    if(exportArchiveRun != null) {
                        LogEventConstraintComplexType[] logEventConstraint = exportArchiveRun.getLogEventConstraint();
                        if(logEventConstraint != null) {
                            for(int j = 0; j < logEventConstraint.length; j++) {
                                LogEventConstraintComplexType constraint = logEventConstraint[j];
                                if(TextUtils.trimToNull(constraint.getEventCode()) != null || TextUtils.trimToNull(constraint.getMessageText()) != null) {
                                    list.add(constraint);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list holds only constraints added above, so the cast to the typed array holds; no
        // matches give an empty array.
        return (LogEventConstraintComplexType[])list.toArray(new LogEventConstraintComplexType[list.size()]);
    }

    /**
     * Each created template has only its id set; its other properties are left at the defaults of
     * a newly constructed MessageTemplateComplexType.
     */
    private static MessageTemplateComplexType[] getMessageTemplates(String ids[]) {
        MessageTemplateComplexType[] types = new MessageTemplateComplexType[ids.length];
        for(int i = 0; i < ids.length; i++) {
            MessageTemplateComplexType type = new MessageTemplateComplexType();
            type.setId(ids[i]);
            types[i] = type;
        }
        return types;
    }
}
