package nl.ixvodex.fews.configmanagement.analysis;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ActivitiesComplexType;
import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.ExportActivitiesComplexType;
import nl.ixvodex.fews.castor.ExportRun;
import nl.ixvodex.fews.castor.ExportRunComplexType;
import nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterRunComplexType;
import nl.ixvodex.fews.castor.ImportActivitiesComplexType;
import nl.ixvodex.fews.castor.ImportRun;
import nl.ixvodex.fews.castor.ImportRunComplexType;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.InterpolationSetComplexType;
import nl.ixvodex.fews.castor.InterpolationSetsComplexType;
import nl.ixvodex.fews.castor.LookUpSetComplexType;
import nl.ixvodex.fews.castor.LookUpSetsComplexType;
import nl.ixvodex.fews.castor.LookupDisplayComplexType;
import nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationController;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.CastorException;
import org.exolab.castor.xml.ValidationException;

public class AnalysisTimeSeriesSetDataStore {
    private final static Logger log = Logger.getLogger(AnalysisTimeSeriesSetDataStore.class);

    /**
     * Holds one AnalysisTimeSeriesSets per module instance whose extraction completed, in
     * processing order; the lookup methods scan it linearly.
     */
    ArrayList mAnalysisSetsList;
    AnalysisTreePanel mWorkflowTreePanel;
    AnalysisDataAccess mAnalysisData;
    /**
     * Filled alongside the content map by getContentHashMap; nothing else in this class reads it.
     */
    ArrayList mModuleInstanceIds;
    /**
     * Holds module instance configuration XML, filled from the ModuleInstanceConfigs table in
     * createAnalysisDataBank and read by node id in populateAnalysisDataBank and by descriptor
     * name in getContent; it stays null until createAnalysisDataBank has run.
     */
    HashMap mModuleInstanceContentHashMap;

    /**
     * Scratch state for the module instance being extracted: extractTimeSeries resets these, some
     * extractors replace them per set, and the process helpers append to whichever lists are
     * current when they run, so a group must be built from the lists before they are replaced.
     */
    ArrayList mCurOutputTimeSetsList;
    ArrayList mCurInputTimeSetsList;
    ArrayList mCurTimeSeriesGroupsList;
    /**
     * Set when a variable has a variableId but no inline time series set; its id goes to the
     * matching extra id list instead of a time series set.
     */
    boolean mHasExtraOutput;
    boolean mHasExtraInput;
    ArrayList mExtraOutputIdList;
    ArrayList mExtraInputIdList;
    /**
     * Direction flags passed into AnalysisTimeSeriesSets: import runs only produce output, while
     * export runs and reports only consume input.
     */
    boolean mIsInputOnly = false;
    boolean mIsOutputOnly = false;

    /**
     * Ids of module instances already handled by this store, compared ignoring case; the list is
     * never cleared, so a second createAnalysisDataBank skips every id seen before.
     */
    ArrayList<String> mModuleInstanceIdList;

    /**
     * Configuration type names, matched ignoring case against AnalysisNode.getConfigType() in
     * extractTimeSeries.
     */
    private static final String IMPORT = "EAImport";
    private static final String TRANSFORMATION = "Transformation";
    private static final String GENERAL_ADAPTER = "GeneralAdapter";
    private static final String LOOKUP_DISPLAY = "LookupDisplay";
    private static final String LOOKUP = "Lookup";
    private static final String INTERPOLATION = "Interpolation";
    private static final String EXPORT = "ExportRun";
    private static final String REPORT = "Report";
    private static final String CORRELATION = "Correlation";
    private static final String ERROR_MODEL = "ErrorModel";
    private static final String PERFORMANCE_INDICATOR = "PerformanceIndicator";
    private static final String THRESHOLD_EVENT = "ThresholdEvent";
    private static final String SWING_ACTIVITY = "SwingActivity";
    private static final String ARCHIVE_FORCAST = "ArchiveRun";
    private static final String CALIBRATION = "Calibration";

    /**
     * Only the panel and data access are stored here; the content map and scratch lists are
     * created later by createAnalysisDataBank and extractTimeSeries.
     */
    public AnalysisTimeSeriesSetDataStore(AnalysisTreePanel workflowTreePanel, AnalysisDataAccess analysisData) {
        mAnalysisSetsList = new ArrayList();
        mWorkflowTreePanel = workflowTreePanel;
        mAnalysisData = analysisData;
        mModuleInstanceIdList = new ArrayList<String>();
    }

    public void add(AnalysisTimeSeriesSets set) {
        mAnalysisSetsList.add(set);
    }

    /**
     * Returns the group list of the first stored entry whose module instance name equals the
     * argument ignoring case, or null when none matches, so callers must handle null.
     */
    public ArrayList getTimeSeriesSetGroupList(String moduleInstanceId) {
        for (int i = 0; i < mAnalysisSetsList.size(); i++) {
            AnalysisTimeSeriesSets analysisTimeSeriesSets = (AnalysisTimeSeriesSets) mAnalysisSetsList.get(i);
            if (analysisTimeSeriesSets.getModuleInstanceName().equalsIgnoreCase(moduleInstanceId))
                return analysisTimeSeriesSets.getTimeSeriesSetGroupList();
        }
        return null;
    }

    /**
     * Same first-match, case-insensitive scan as getTimeSeriesSetGroupList, returning the whole
     * entry or null.
     */
    public AnalysisTimeSeriesSets getAnalysisTimeSeriesSets(String moduleInstanceId) {
        for (int i = 0; i < mAnalysisSetsList.size(); i++) {
            AnalysisTimeSeriesSets analysisTimeSeriesSets = (AnalysisTimeSeriesSets) mAnalysisSetsList.get(i);
            if (analysisTimeSeriesSets.getModuleInstanceName().equalsIgnoreCase(moduleInstanceId))
                return analysisTimeSeriesSets;
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made by the caller act on this store's list.
     */
    public ArrayList getAnalysisSetsList() {
        return mAnalysisSetsList;
    }

    /**
     * Entry point for building the store: module instances come from the tree under the root node,
     * and their configuration contents are fetched in a single table read before any extraction.
     */
    public void createAnalysisDataBank() {
        AnalysisNode rootNode = mWorkflowTreePanel.getRootNode();

        ArrayList moduleInstanceList = mAnalysisData.getModuleInstances(rootNode);
        // Each distinct instance advances task progress by an equal share of 70% of the task
        // length, truncated by the int cast; for a length of 1000 and 3 instances each step is
        // 233. Duplicate ids skipped below add no progress.
        int progressInc = (int) (ConfigThreadTask.getLengthOfTask() * 0.7 / moduleInstanceList.size());

        String tableName = "ModuleInstanceConfigs";
        String columnName = "moduleInstanceId";
        mModuleInstanceContentHashMap = new HashMap();
        mModuleInstanceIds = new ArrayList();
        // Fills the content map and id list from the ModuleInstanceConfigs table by the
        // moduleInstanceId column; every extraction below reads its XML from this map.
        mAnalysisData.getContentHashMap(tableName, columnName, mModuleInstanceContentHashMap, mModuleInstanceIds);

        for (int i = 0; i < moduleInstanceList.size(); i++) {
            AnalysisNode curNode = (AnalysisNode) moduleInstanceList.get(i);
            // The check also records the id, so a module instance that appears several times in
            // the tree is extracted only at its first occurrence.
            if (checkDistinctModuleInstance(curNode.getId())) {
                populateAnalysisDataBank(curNode);
                ConfigThreadTask.setCurrent(ConfigThreadTask.getCurrent() + progressInc);
            }
        }
    }

    /**
     * Linear scan ignoring case, so "Import1" and "IMPORT1" count as the same instance; a new id
     * is appended before true is returned.
     */
    private boolean checkDistinctModuleInstance(String curModuleInstanceId) {
        for (int i=0; i<mModuleInstanceIdList.size(); i++) {
            if (curModuleInstanceId.equalsIgnoreCase(mModuleInstanceIdList.get(i))) {
                return false;
            }
        }
        mModuleInstanceIdList.add(curModuleInstanceId);
        return true;
    }

    /**
     * Does nothing when the map holds no content for the node id; the HashMap lookup is
     * case-sensitive, unlike the distinct check.
     */
    public void populateAnalysisDataBank(AnalysisNode moduleInstanceNode) {
        mWorkflowTreePanel.getRootNode();
        String content = (String) mModuleInstanceContentHashMap.get(moduleInstanceNode.getId());
        if (content != null) {
            extractTimeSeries(content, moduleInstanceNode);
        }
    }

    /**
     * Resets all scratch state first, so nothing from the previous module instance leaks into this
     * one's groups.
     */
    private void extractTimeSeries(String content, AnalysisNode moduleInstanceNode) {
        String moduleInstanceType = moduleInstanceNode.getConfigType();
        mCurOutputTimeSetsList = new ArrayList();
        mCurInputTimeSetsList = new ArrayList();
        mCurTimeSeriesGroupsList = new ArrayList();
        mHasExtraOutput = false;
        mHasExtraInput = false;
        mExtraOutputIdList = new ArrayList();
        mExtraInputIdList = new ArrayList();
        mIsInputOnly = false;
        mIsOutputOnly = false;

        boolean extractComplete = false;

        // Dispatches on the configuration type ignoring case; each extractor returns whether its
        // groups should be stored.
        if (moduleInstanceType.equalsIgnoreCase(IMPORT)) {
            extractComplete = extractImportTimeSeriesData(content);
            // Set after the extractor runs but before the entry is built below, so it still
            // reaches the AnalysisTimeSeriesSets.
            mIsOutputOnly = true;
        } else if (moduleInstanceType.equalsIgnoreCase(TRANSFORMATION)) {
            extractComplete = extractTransformTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(GENERAL_ADAPTER)) {
            extractComplete = extractGeneralAdapterTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(LOOKUP_DISPLAY)) {
            extractComplete = extractLookupDisplayTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(LOOKUP)) {
            extractComplete = extractLookupSetTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(INTERPOLATION)) {
            extractComplete = extractInterpolationTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(EXPORT)) {
            extractComplete = extractExportRunTimeSeriesData(content);
            mIsInputOnly = true;
        } else if (moduleInstanceType.equalsIgnoreCase(REPORT)) {
            extractComplete = extractReportTimeSeriesData(content);
            mIsInputOnly = true;
        } else if (moduleInstanceType.equalsIgnoreCase(CORRELATION)) {
            extractComplete = extractCorrelationTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(ERROR_MODEL)) {
            extractComplete = extractErrorModelTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(PERFORMANCE_INDICATOR)) {
            extractComplete = extractPerformanceIndicatorTimeSeriesData(content);
        } else if (moduleInstanceType.equalsIgnoreCase(ARCHIVE_FORCAST) || moduleInstanceType.equalsIgnoreCase(CALIBRATION) ||
                  moduleInstanceType.equalsIgnoreCase(THRESHOLD_EVENT) || moduleInstanceType.equalsIgnoreCase(SWING_ACTIVITY)) {

        }

        // Types that reach no extractor call, including archive, calibration, threshold-event,
        // swing and any unlisted type, leave extractComplete false, so no entry is stored; a false
        // return from an extractor has the same effect.
        if (extractComplete) {
            // The entry is keyed by the node id and holds every group the extractor added to
            // mCurTimeSeriesGroupsList.
            AnalysisTimeSeriesSets analysisSets = new AnalysisTimeSeriesSets(moduleInstanceNode.getId(), mCurTimeSeriesGroupsList, mIsOutputOnly, mIsInputOnly);
            add(analysisSets);
        }
    }

    /**
     * All performance indicator sets feed one group with an empty id: each set's outputs and
     * inputs are appended to the current lists in turn, and extra variable ids from every set
     * accumulate in the shared extra lists.
     */
    private boolean extractPerformanceIndicatorTimeSeriesData(String content) {
        String setId = "";
        Class castorClass = PerformanceIndicatorSetsComplexType.class;
        PerformanceIndicatorSetsComplexType performanceIndicatorSetsComplexType = (PerformanceIndicatorSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        PerformanceIndicatorSetComplexType[] performanceIndicatorSetComplexType = performanceIndicatorSetsComplexType.getPerformanceIndicatorSet();
        // These resets repeat those of extractTimeSeries; the output and input lists are not
        // replaced here, so the single group gathers everything the variables append.
        mHasExtraOutput = false;
        mHasExtraInput = false;
        mExtraOutputIdList = new ArrayList();
        mExtraInputIdList = new ArrayList();
        for (int i = 0; i < performanceIndicatorSetComplexType.length; i++) {
            VariableComplexType[]inputVariableComplexType = performanceIndicatorSetComplexType[i].getInputVariable();
            VariableComplexType[]outputVariableComplexType = performanceIndicatorSetComplexType[i].getOutputVariable();
            processOutputVariableComplexType(outputVariableComplexType);
            processInputVariableComplexType(inputVariableComplexType);
        }

        TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                setId, mCurOutputTimeSetsList, mCurInputTimeSetsList,
                mHasExtraOutput, mHasExtraInput, mExtraOutputIdList, mExtraInputIdList);
        mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);

        return true;
    }

    /**
     * Builds one unnamed group for all correlation sets, where each set contributes its single
     * output set and its input sets.
     */
    private boolean extractCorrelationTimeSeriesData(String content) {

        String setId = "";
        Class castorClass = CorrelationSetsComplexType.class;
        CorrelationSetsComplexType correlationSetsComplexType = (CorrelationSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        CorrelationSetComplexType[] correlationSetComplexType = correlationSetsComplexType.getCorrelationSet();
        mCurOutputTimeSetsList = new ArrayList();
        mCurInputTimeSetsList = new ArrayList();
        for (int i = 0; i < correlationSetComplexType.length; i++) {
            // The single output is wrapped in a one-element array so the array form of
            // createTimeSeriesSet can be used; a null output is skipped there and adds nothing.
            TimeSeriesSetComplexType[] outputTimeSeriesSetComplexType = new TimeSeriesSetComplexType[1];
            outputTimeSeriesSetComplexType[0] = correlationSetComplexType[i].getOutputTimeSerieSet();
            ArrayList outputTimeSeriesSet = createTimeSeriesSet(outputTimeSeriesSetComplexType);
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSet);
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType = correlationSetComplexType[i].getInputTimeSerieSet();
            ArrayList inputTimeSeriesSets = createTimeSeriesSet(inputTimeSeriesSetComplexType);
            mCurInputTimeSetsList.addAll(inputTimeSeriesSets);
        }

        // The short constructor carries no extra-variable data; correlation sets refer to time
        // series sets directly.
        TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(setId, mCurOutputTimeSetsList, mCurInputTimeSetsList);
        mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);

        return true;
    }

    /**
     * Returns false when unmarshalling yields null, so no entry is stored; otherwise builds two
     * groups, Historical and Forecast, from the same error model sets.
     */
    private boolean extractErrorModelTimeSeriesData(String content) {
        Class castorClass = ErrorModelSetsComplexType.class;
        ErrorModelSetsComplexType errorModelSetsComplexType = (ErrorModelSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        if (errorModelSetsComplexType == null) {
            return false;
        }
        ErrorModelSetComplexType[] errorModelSetComplexType = errorModelSetsComplexType.getErrorModelSet();
        for (int i = 0; i < errorModelSetComplexType.length; i++) {
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType2 = new TimeSeriesSetComplexType[1];
            inputTimeSeriesSetComplexType2[0] = ErrorModel.getObservedTimeSeriesSet(errorModelSetComplexType[i]);
            // Inputs for each set are its observed set followed by its simulated sets, and the
            // output is its updated set.
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType3 = ErrorModel.getSimulatedTimeSeriesSet(errorModelSetComplexType[i]);

            TimeSeriesSetComplexType[] outputTimeSeriesSetComplexType = new TimeSeriesSetComplexType[1];
            outputTimeSeriesSetComplexType[0] = ErrorModel.getUpdatedTimeSeriesSet(errorModelSetComplexType[i]);
            ArrayList outputTimeSeriesSet = createTimeSeriesSet(outputTimeSeriesSetComplexType);
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSet);

            // Example: one observed set O and simulated sets S1, S2 give a combined array of
            // length 1 + 2 = 3 holding O, S1, S2, which becomes this set's inputs.
            TimeSeriesSetComplexType[] inputTimeSeriesSetCombine = new TimeSeriesSetComplexType[inputTimeSeriesSetComplexType2.length + inputTimeSeriesSetComplexType3.length];
            System.arraycopy(inputTimeSeriesSetComplexType2, 0, inputTimeSeriesSetCombine, 0, inputTimeSeriesSetComplexType2.length);
            System.arraycopy(inputTimeSeriesSetComplexType3, 0, inputTimeSeriesSetCombine, inputTimeSeriesSetComplexType2.length, inputTimeSeriesSetComplexType3.length);
            ArrayList inputTimeSeriesSet = createTimeSeriesSet(inputTimeSeriesSetCombine);
            mCurInputTimeSetsList.addAll(inputTimeSeriesSet);
        }
        String setIdA = "Historical";
        // The Historical group uses the lists reset by extractTimeSeries and filled by the loop
        // above.
        TimeSeriesSetGroup timeSeriesSetGroupA = new TimeSeriesSetGroup(setIdA, mCurOutputTimeSetsList, mCurInputTimeSetsList);
        mCurTimeSeriesGroupsList.add(timeSeriesSetGroupA);

        // Fresh lists for the second group, so the Forecast group is not handed the same list
        // objects as the Historical group; the loop below rebuilds the same content.
        mCurOutputTimeSetsList = new ArrayList();
        mCurInputTimeSetsList = new ArrayList();
        for (int i = 0; i < errorModelSetComplexType.length; i++) {
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType2 = new TimeSeriesSetComplexType[1];
            inputTimeSeriesSetComplexType2[0] = ErrorModel.getObservedTimeSeriesSet(errorModelSetComplexType[i]);
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType3 = ErrorModel.getSimulatedTimeSeriesSet(errorModelSetComplexType[i]);
            TimeSeriesSetComplexType[] ouputTimeSeriesSetComplexType = new TimeSeriesSetComplexType[1];
            ouputTimeSeriesSetComplexType[0] = ErrorModel.getUpdatedTimeSeriesSet(errorModelSetComplexType[i]);
            ArrayList outputTimeSeriesSet = createTimeSeriesSet(ouputTimeSeriesSetComplexType);
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSet);
            TimeSeriesSetComplexType[] inputTimeSeriesSetCombine = new TimeSeriesSetComplexType[inputTimeSeriesSetComplexType2.length + inputTimeSeriesSetComplexType3.length];
            System.arraycopy(inputTimeSeriesSetComplexType2, 0, inputTimeSeriesSetCombine, 0, inputTimeSeriesSetComplexType2.length);
            System.arraycopy(inputTimeSeriesSetComplexType3, 0, inputTimeSeriesSetCombine, inputTimeSeriesSetComplexType2.length, inputTimeSeriesSetComplexType3.length);
            System.arraycopy(inputTimeSeriesSetComplexType3, 0, inputTimeSeriesSetCombine, inputTimeSeriesSetComplexType2.length, inputTimeSeriesSetComplexType3.length);
            ArrayList inputTimeSeriesSet = createTimeSeriesSet(inputTimeSeriesSetCombine);
            mCurInputTimeSetsList.addAll(inputTimeSeriesSet);
        }
        String setIdB = "Forecast";
        TimeSeriesSetGroup timeSeriesSetGroupB = new TimeSeriesSetGroup(setIdB, mCurOutputTimeSetsList, mCurInputTimeSetsList);
        mCurTimeSeriesGroupsList.add(timeSeriesSetGroupB);

        return true;
    }

    /**
     * Builds one input-only group per report; each report starts from fresh lists and
     * extra-variable state so nothing carries over between reports.
     */
    private boolean extractReportTimeSeriesData(String content) {
        String setId = "";

        Class castorClass = ReportsComplexType.class;
        ReportsComplexType reportsComplexType = (ReportsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);

        reportsComplexType.getDeclarations();
        ReportComplexType[] reportComplexType =reportsComplexType.getReport();
        for (int i=0; i<reportComplexType.length; i++) {
            mCurOutputTimeSetsList = new ArrayList();
            mCurInputTimeSetsList = new ArrayList();
            mHasExtraOutput = false;
            mHasExtraInput = false;
            mExtraOutputIdList = new ArrayList();
            mExtraInputIdList = new ArrayList();
            String ouputFileName = reportComplexType[i].getOutputFileName();
            String outputFileDir = reportComplexType[i].getOutputSubDir();
            String templateName = reportComplexType[i].getTemplate();
            String specialDescription = "Report to file ";
            // The path is appended only when file name, template and a non-empty subdirectory are
            // all present; subdirectory reports, file a.html and template t.html give "Report to
            // file //reports/a.html using template t.html", otherwise the text stays "Report to
            // file ".
            if (ouputFileName != null&& outputFileDir != null && outputFileDir.length() > 0 && templateName != null) {
                specialDescription += "//" + outputFileDir + "/" + ouputFileName + " using template " + templateName;
            }
            VariableComplexType[]inputVariableComplexType = reportComplexType[i].getInputVariable();
            processInputVariableComplexType(inputVariableComplexType);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                    setId, mCurOutputTimeSetsList, mCurInputTimeSetsList, specialDescription,
                    mHasExtraOutput, mHasExtraInput, mExtraOutputIdList, mExtraInputIdList);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }

        return true;
    }

    /**
     * Builds one input-only group per export entry, labelled with the file prefix when one is set.
     */
    private boolean extractExportRunTimeSeriesData(String content) {
        String setId = "";
        Class castorClass = ExportRun.class;
        ExportRun exportRun = (ExportRun) mAnalysisData.unmarshallXmlContent(castorClass, content);
        ExportRunComplexType[] exportRunComplexType = exportRun.getExport();
        for (int i=0; i<exportRunComplexType.length; i++) {
            mCurOutputTimeSetsList = new ArrayList();
            mCurInputTimeSetsList = new ArrayList();
            String exportFilePrefix = exportRunComplexType[i].getExportFilePrefix();
            // Without a prefix the label ends with this fixed text and its trailing space.
            String outputNodeName = "Export Series to filesystem with prefix ";
            if (exportFilePrefix != null) {
                outputNodeName += exportFilePrefix;
            }
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType = exportRunComplexType[i].getTimeSeriesSet();
            ArrayList inputTimeSeriesSets = createTimeSeriesSet(inputTimeSeriesSetComplexType);
            mCurInputTimeSetsList.addAll(inputTimeSeriesSets);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(setId, mCurOutputTimeSetsList, mCurInputTimeSetsList, outputNodeName);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }

        return true;
    }

     /**
      * Builds one group per interpolation set, whose input and output time series sets are
      * resolved against the active region configuration.
      */
     private boolean extractInterpolationTimeSeriesData(String content) {
        Class castorClass = InterpolationSetsComplexType.class;
        InterpolationSetsComplexType interpolationSetsComplexType = (InterpolationSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        InterpolationSetComplexType[] interpolationSet = interpolationSetsComplexType.getInterpolationSet();
        int n = interpolationSet.length;
        for (int i=0; i<n; i++) {
            TimeSeriesSets inputTimeSeriesSets = null;
            TimeSeriesSets outputTimeSeriesSets = null;
            try {
                inputTimeSeriesSets = InterpolationController.getInputTimeSeriesSets(interpolationSet[i], mAnalysisData.getActiveRegionConfig());
                outputTimeSeriesSets = InterpolationController.getOutputTimeSeriesSets(interpolationSet[i], mAnalysisData.getActiveRegionConfig());
                // When no output sets are defined, the input sets are used as outputs as well.
                if (outputTimeSeriesSets == null) {
                    outputTimeSeriesSets = InterpolationController.getInputTimeSeriesSets(interpolationSet[i], mAnalysisData.getActiveRegionConfig());
                }
            } catch (ValidationException e) {
                // A validation failure is rethrown unchecked, which ends the whole
                // createAnalysisDataBank run instead of skipping this set.
                throw new RuntimeException(e);
            }

            String outputNodeName = "Interpolation End Node";
            String setId = interpolationSet[i].getInterpolationId();
            if (setId == null) {
                setId = "";
            }
            mCurInputTimeSetsList = new ArrayList();
            mCurOutputTimeSetsList = new ArrayList();
            // asList turns the resolved TimeSeriesSets into the elements of fresh current lists
            // for this set.
            mCurInputTimeSetsList.addAll(inputTimeSeriesSets.asList());
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSets.asList());
			TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                    setId, mCurOutputTimeSetsList, mCurInputTimeSetsList, outputNodeName);
		    // Runs before the current group is added, so only groups from earlier interpolation
		    // sets of this module instance are searched; true means matching outputs are removed
		    // and counted but their inputs are not merged.
		    removeDuplicateTimeSeriesSets(true);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }
        return true;
    }

    /**
     * All descriptors feed one unnamed group; each descriptor has a single output variable,
     * wrapped in an array for the shared helper, and any number of input variables.
     */
    private boolean extractLookupDisplayTimeSeriesData(String content) {
        String setId = "";
        Class castorClass = LookupDisplayComplexType.class;
        LookupDisplayComplexType lookupDisplayComplexType = (LookupDisplayComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        LookupDisplayDescriptorComplexType[] lookupDisplayDescriptorComplexType = lookupDisplayComplexType.getLookupDisplayDescriptor();
        mHasExtraOutput = false;
        mHasExtraInput = false;
        mExtraOutputIdList = new ArrayList();
        mExtraInputIdList = new ArrayList();
        int n = lookupDisplayDescriptorComplexType.length;
        for (int i=0; i<n; i++) {
            VariableComplexType[]outputVariableComplexType = new VariableComplexType[1];
            outputVariableComplexType[0] = lookupDisplayDescriptorComplexType[i].getOutputVariable();
            VariableComplexType[]inputVariableComplexType = lookupDisplayDescriptorComplexType[i].getInputVariable();
            processOutputVariableComplexType(outputVariableComplexType);
            processInputVariableComplexType(inputVariableComplexType);
        }
        TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                setId, mCurOutputTimeSetsList, mCurInputTimeSetsList,
                mHasExtraOutput, mHasExtraInput, mExtraOutputIdList, mExtraInputIdList);
        mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);

        return true;
}

    /**
     * Builds one group per lookup set, named by its lookup set id or an empty string, each
     * starting from fresh lists and extra-variable state.
     */
    private boolean extractLookupSetTimeSeriesData(String content) {
        Class castorClass = LookUpSetsComplexType.class;
        LookUpSetsComplexType lookupSetsComplexType = (LookUpSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        LookUpSetComplexType[] lookupSetComplexType = lookupSetsComplexType.getLookupSet();
        int nn = lookupSetComplexType.length;
        for (int j=0; j<nn; j++) {
            mCurOutputTimeSetsList = new ArrayList();
            mCurInputTimeSetsList = new ArrayList();
            mHasExtraOutput = false;
            mHasExtraInput = false;
            mExtraOutputIdList = new ArrayList();
            mExtraInputIdList = new ArrayList();
            String setId = lookupSetComplexType[j].getLookupSetId();
            if (setId == null)
                setId = "";
            VariableComplexType[]outputVariableComplexType = lookupSetComplexType[j].getOutputVariable();
            VariableComplexType[]inputVariableComplexType = lookupSetComplexType[j].getInputVariable();
            processOutputVariableComplexType(outputVariableComplexType);
            processInputVariableComplexType(inputVariableComplexType);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                    setId, mCurOutputTimeSetsList, mCurInputTimeSetsList,
                    mHasExtraOutput, mHasExtraInput, mExtraOutputIdList, mExtraInputIdList);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }

        return true;
    }

    /**
     * Builds one unnamed group only when export activities are present, with imported series as
     * outputs and exported series as inputs; without export activities it returns false, so no
     * entry is stored even if import activities exist.
     */
    private boolean extractGeneralAdapterTimeSeriesData(String content) {
        String setId = "";
        Class castorClass = GeneralAdapterRunComplexType.class;

        GeneralAdapterRunComplexType generalAdapterRunComplexType = (GeneralAdapterRunComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        ActivitiesComplexType activitiesComplexType = generalAdapterRunComplexType.getActivities();
        ExportActivitiesComplexType exportActivitiesComplexType = null;
        ImportActivitiesComplexType importActivitiesComplexType = null;
        ExportTimeSeriesActivityComplexType[] exportTimeSeriesActivity = null;
        ImportTimeSeriesActivityComplexType[] importTimeSeriesActivity = null;
        if (activitiesComplexType.getExportActivities() != null) {
            exportActivitiesComplexType = activitiesComplexType.getExportActivities();
            exportTimeSeriesActivity = exportActivitiesComplexType.getExportTimeSeriesActivity();
            // Import activities are read only inside this branch; when absent the array stays null
            // and processImportTimeSeriesActivityComplexType returns at once.
            if (activitiesComplexType.getImportActivities() != null) {
                importActivitiesComplexType = activitiesComplexType.getImportActivities();
                importTimeSeriesActivity = importActivitiesComplexType.getImportTimeSeriesActivity();
            }
            processImportTimeSeriesActivityComplexType(importTimeSeriesActivity);
            processExportTimeSeriesActivity(exportTimeSeriesActivity);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(setId, mCurOutputTimeSetsList, mCurInputTimeSetsList);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds one output-only group per import entry, labelled with its folder when set.
     */
    private boolean extractImportTimeSeriesData(String content) {
        String setId = "";
        Class castorClass = ImportRun.class;
        ImportRun importRun = (ImportRun) mAnalysisData.unmarshallXmlContent(castorClass, content);

        ImportRunComplexType[] importRunComplexTypes = importRun.get_import();
        int n = importRunComplexTypes.length;
        for (int i = 0; i < n; i++) {
            mCurOutputTimeSetsList = new ArrayList();
            mCurInputTimeSetsList = new ArrayList();
            String importFolder = importRunComplexTypes[i].getFolder();
            String outputNodeName = "Import from folder ";
            if (importFolder != null) {
                outputNodeName += importFolder;
            }
            TimeSeriesSetComplexType[] outputTimeSeriesSetComplexType = importRunComplexTypes[i].getTimeSeriesSet();
            ArrayList outputTimeSetSeries = createTimeSeriesSet(outputTimeSeriesSetComplexType);
            mCurOutputTimeSetsList.addAll(outputTimeSetSeries);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(setId, mCurOutputTimeSetsList,  mCurInputTimeSetsList, outputNodeName);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }

        return true;
    }

    /**
     * Builds one group per transformation set, named by transformation id or an empty string, with
     * outputs and inputs taken from its variables.
     */
    private boolean extractTransformTimeSeriesData(String content) {
        Class castorClass = TransformationSetsComplexType.class;
        TransformationSetsComplexType transformationSetsComplexType = (TransformationSetsComplexType) mAnalysisData.unmarshallXmlContent(castorClass, content);
        TransformationSetComplexType[] transformationSetComplexType = transformationSetsComplexType.getTransformationSet();
        for (int i = 0; i < transformationSetComplexType.length; i++) {
            mCurOutputTimeSetsList = new ArrayList();
            mCurInputTimeSetsList = new ArrayList();
            mHasExtraOutput = false;
            mHasExtraInput = false;
            mExtraOutputIdList = new ArrayList();
            mExtraInputIdList = new ArrayList();
            String setId = transformationSetComplexType[i].getTransformationId();
            if (setId == null) {
                setId = "";
            }
            VariableComplexType[] outputVariableComplexType = transformationSetComplexType[i].getOutputVariable();
            VariableComplexType[] inputVariableComplexType = transformationSetComplexType[i].getInputVariable();
            processOutputVariableComplexType(outputVariableComplexType);
            processInputVariableComplexType(inputVariableComplexType);
            TimeSeriesSetGroup timeSeriesSetGroup = new TimeSeriesSetGroup(
                    setId, mCurOutputTimeSetsList, mCurInputTimeSetsList,
                    mHasExtraOutput, mHasExtraInput, mExtraOutputIdList, mExtraInputIdList);
	        // Runs after the group is built and before it is added: when an earlier transformation
	        // of this module instance wrote a matching output, that output is removed from the
	        // earlier group and counted on the current set, and the earlier group's inputs are
	        // merged into mCurInputTimeSetsList, the list just passed to the current group.
	        removeDuplicateTimeSeriesSets(false);
            mCurTimeSeriesGroupsList.add(timeSeriesSetGroup);
        }

        return true;
    }

    /**
     * Appends the sets of every import activity to the current output list; the local list only
     * holds each activity's result and nothing is returned.
     */
    public void processImportTimeSeriesActivityComplexType(ImportTimeSeriesActivityComplexType[] importTimeSeriesActivity) {
        ArrayList outputTimeSeriesSets = new ArrayList();

        if (importTimeSeriesActivity == null) {
            return;
        }
        for (int k = 0; k < importTimeSeriesActivity.length; k++) {
            TimeSeriesSetsComplexType outputTimeSeriesSetsComplexType = importTimeSeriesActivity[k].getTimeSeriesSets();
            TimeSeriesSetComplexType[] outputTimeSeriesSetComplexType = outputTimeSeriesSetsComplexType.getTimeSeriesSet();
            outputTimeSeriesSets = createTimeSeriesSet(outputTimeSeriesSetComplexType);
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSets);
        }
    }

    /**
     * Appends the sets of every export activity to the current input list; null means there are no
     * export activities.
     */
    public void processExportTimeSeriesActivity(ExportTimeSeriesActivityComplexType[] exportTimeSeriesActivity) {
        if (exportTimeSeriesActivity == null) {
            return;
        }
        for (int i = 0; i < exportTimeSeriesActivity.length; i++) {
            TimeSeriesSetsComplexType inputTimeSeriesSetsComplexType = exportTimeSeriesActivity[i].getTimeSeriesSets();
            TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType = inputTimeSeriesSetsComplexType.getTimeSeriesSet();
            ArrayList inputTimeSetSeries = createTimeSeriesSet(inputTimeSeriesSetComplexType);
            mCurInputTimeSetsList.addAll(inputTimeSetSeries);
        }
    }

    /**
     * A variable with a variableId and no inline time series set is recorded as an extra output by
     * id; every other variable goes through processNormalOutputVariableComplexType, which appends
     * to mCurOutputTimeSetsList. Only the last normally processed variable's list is returned: {id
     * a, no set}, {id b, set S}, {no id, set T} give extra id a, outputs gain S then T, and [T] is
     * returned. Callers here ignore the return.
     */
    public ArrayList processOutputVariableComplexType(VariableComplexType[] outputVariableComplexType) {
        ArrayList outputTimeSeriesSets = new ArrayList();
        if (outputVariableComplexType ==null)
            return outputTimeSeriesSets;
        for (int k = 0; k < outputVariableComplexType.length; k++) {
            String variableId = outputVariableComplexType[k].getVariableId();
            if (variableId != null) {
                // A variable with both an id and an inline set counts as a normal output, not an
                // extra one.
                if (outputVariableComplexType[k].getTimeSeriesSet() == null) {
                    mHasExtraOutput = true;
                    mExtraOutputIdList.add(variableId);
                } else {
                    outputTimeSeriesSets  = processNormalOutputVariableComplexType(outputVariableComplexType[k]);
                }
            } else {
                outputTimeSeriesSets  =  processNormalOutputVariableComplexType(outputVariableComplexType[k]);
            }
        }
        return outputTimeSeriesSets;
    }

    /**
     * Input counterpart of processOutputVariableComplexType: id-only variables go to the extra
     * input ids, the rest are appended to mCurInputTimeSetsList, and only the last normal
     * variable's list is returned.
     */
    public ArrayList processInputVariableComplexType(VariableComplexType[] inputVariableComplexType) {
        ArrayList inputTimeSeriesSets = new ArrayList();
        if (inputVariableComplexType ==null)
            return inputTimeSeriesSets;

        for (int k = 0; k < inputVariableComplexType.length; k++) {
            String variableId = inputVariableComplexType[k].getVariableId();
            if (variableId != null) {
                if (inputVariableComplexType[k].getTimeSeriesSet() == null) {
                    mHasExtraInput = true;
                    mExtraInputIdList.add(variableId);
                } else {
                    inputTimeSeriesSets = processNormalInputVariableComplexType(inputVariableComplexType[k]);
                }
            } else {
                inputTimeSeriesSets  = processNormalInputVariableComplexType(inputVariableComplexType[k]);
            }
        }
        return inputTimeSeriesSets;
    }

    /**
     * Converts the variable's inline set through the array helper, which drops a null set, so a
     * variable with neither id nor set adds nothing.
     */
    private ArrayList processNormalInputVariableComplexType(VariableComplexType inputVariableComplexType) {
        TimeSeriesSetComplexType[] inputTimeSeriesSetComplexType = new TimeSeriesSetComplexType[1];
        inputTimeSeriesSetComplexType[0] = inputVariableComplexType.getTimeSeriesSet();
        ArrayList inputTimeSeriesSets = createTimeSeriesSet(inputTimeSeriesSetComplexType);
        if (inputTimeSeriesSets != null)
            mCurInputTimeSetsList.addAll(inputTimeSeriesSets);
        return inputTimeSeriesSets;
    }

    /**
     * Output counterpart of processNormalInputVariableComplexType, appending to
     * mCurOutputTimeSetsList.
     */
    private ArrayList processNormalOutputVariableComplexType(VariableComplexType outputVariableComplexType) {
        TimeSeriesSetComplexType[] outputTimeSeriesSetComplexType = new TimeSeriesSetComplexType[1];

        outputTimeSeriesSetComplexType[0] = outputVariableComplexType.getTimeSeriesSet();
        ArrayList outputTimeSeriesSets = createTimeSeriesSet(outputTimeSeriesSetComplexType);
        if (outputTimeSeriesSets != null)
            mCurOutputTimeSetsList.addAll(outputTimeSeriesSets);
        return outputTimeSeriesSets;
    }

    /**
     * For every time series set in the current output list, removes matching output time series sets
     * from the groups collected so far and counts them on the current set.
     */
    private void removeDuplicateTimeSeriesSets(boolean isInterpolation) {
        // Searches only the groups already in mCurTimeSeriesGroupsList; callers invoke this before
        // adding the current group, so its own outputs are never matched against themselves.
        for (int i=0; i<mCurOutputTimeSetsList.size(); i++) {
            TimeSeriesSet curOutputTimeSeriesSet = (TimeSeriesSet) mCurOutputTimeSetsList.get(i);
            removeDuplicateTimeSeriesSets(curOutputTimeSeriesSet, isInterpolation);
        }
    }

    /**
     * isInterpolation selects whether an earlier group's inputs are merged into the current input
     * list; for interpolation, matches are only removed and counted.
     */
    private void removeDuplicateTimeSeriesSets(TimeSeriesSet curOutputTimeSeriesSet, boolean isInterpolation) {
        //Walk through the output timeseries groups and remove any timeseries sets matching the current one

        for (int j=0; j<mCurTimeSeriesGroupsList.size(); j++) {
            TimeSeriesSetGroup timeSeriesGroup = (TimeSeriesSetGroup)mCurTimeSeriesGroupsList.get(j);
            ArrayList outputTimeSeriesSetsList = timeSeriesGroup.getOutputTimeSeriesSetsList();
            for (int k=0; k<outputTimeSeriesSetsList.size(); k++) {
                TimeSeriesSet iteratedOutputTimeSeriesSet = (TimeSeriesSet)outputTimeSeriesSetsList.get(k);

                if (compareTimeSeriesSets(iteratedOutputTimeSeriesSet, curOutputTimeSeriesSet)) {
                    outputTimeSeriesSetsList.remove(iteratedOutputTimeSeriesSet);
                    // Steps back after the removal so the element that shifted into index k is
                    // examined next.
                    k--;
                    // Counts once per match, so two earlier groups each holding a matching output
                    // raise the count twice.
                    curOutputTimeSeriesSet.incrementNumberTimeSeriesSets();
                    if (!isInterpolation) {
                        mergeInputTimeSeries(timeSeriesGroup, iteratedOutputTimeSeriesSet);
                    }
                }
            }
        }
    }

    private void mergeInputTimeSeries(TimeSeriesSetGroup timeSeriesGroup, TimeSeriesSet duplicateOutputTimeSeriesSet) {
        //Merge the group's input timeseries into the current input list, dropping those matching the duplicate output
        ArrayList inputTimeSeriesSetList = timeSeriesGroup.getInputTimeSeriesSetsList();
        // Example: earlier inputs X, Y, duplicate output D, current inputs D2 (matching D) and Z;
        // after adding, the list is D2, Z, X, Y and the loop leaves Z, X, Y. Matching inputs
        // already in the current list are removed too.
        mCurInputTimeSetsList.addAll(inputTimeSeriesSetList);

        for (int i=0; i<mCurInputTimeSetsList.size(); i++) {
            TimeSeriesSet inputTimeSeriesSet = (TimeSeriesSet)mCurInputTimeSetsList.get(i);
            if (compareTimeSeriesSets(inputTimeSeriesSet, duplicateOutputTimeSeriesSet)) {
                mCurInputTimeSetsList.remove(inputTimeSeriesSet);
                // Steps back after removing so the next element is not skipped.
                i--;
            }
        }
    }

    /**
     * Looks up content by the module instance descriptor name of the node's data object, which
     * must be a TimeSeriesSet; the map must have been filled by createAnalysisDataBank, and null
     * is returned when nothing is stored under that name.
     */
    public String getContent(AnalysisNode timeSeriesOutputNode) {
        String moduleConfigurationName = ((TimeSeriesSet)timeSeriesOutputNode.getDataObject()).getModuleInstanceDescriptor().getName();
        String content = (String) mModuleInstanceContentHashMap.get(moduleConfigurationName);
        return content;
    }

    /**
     * Returns null for null input and also when conversion fails, after logging the error.
     */
    public TimeSeriesSet createTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSetComplexType) {
        TimeSeriesSet timeSeriesSet = null;

        if (timeSeriesSetComplexType == null) {
            return null;
        }

        try {
           timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, mAnalysisData.getActiveRegionConfig()) ;
        } catch (ValidationException e) {
            log.error("Validation error unmarshalling timeseries XML", e);
        } catch (CastorException ce) {
            log.error("Castor error unmarshalling timeseries XML", ce);
        }

        return timeSeriesSet;
    }

    /**
     * Null elements are skipped. The try block encloses the whole loop, so the first failing
     * element is logged and ends conversion: A, null, B (invalid), C yield only A. The result is
     * never null.
     */
    public ArrayList createTimeSeriesSet(TimeSeriesSetComplexType[] timeSeriesSetComplexType) {
        ArrayList timeSeriesSetList = new ArrayList();

        TimeSeriesSet timeSeriesSet;


        try {
            for (int i = 0; i < timeSeriesSetComplexType.length; i++) {
               if (timeSeriesSetComplexType[i] == null) {
                   continue;
               }
            timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType[i], mAnalysisData.getActiveRegionConfig()) ;
            timeSeriesSetList.add(timeSeriesSet);
            }
        } catch (ValidationException e) {
            log.error("Validation error unmarshalling timeseries XML", e);
        } catch (CastorException ce) {
            log.error("Castor error unmarshalling timeseries XML", ce);
        }

        return timeSeriesSetList;
    }

    /**
     * Identity matches at once; otherwise the module instance descriptor, parameter, time series
     * type, time step and value type must all be equal.
     */
    private boolean compareTimeSeriesSets(TimeSeriesSet timeSeriesSetA, TimeSeriesSet timeSeriesSetB) {
        if (timeSeriesSetA == timeSeriesSetB)
            return true;
        if (!timeSeriesSetA.getModuleInstanceDescriptor().equals(timeSeriesSetB.getModuleInstanceDescriptor()))
            return false;
        if (!timeSeriesSetA.parameterEquals(timeSeriesSetB.getParameter()))
            return false;
        if (!timeSeriesSetA.getTimeSeriesType().equals(timeSeriesSetB.getTimeSeriesType()))
            return false;
        if (!timeSeriesSetA.getTimeStep().equals(timeSeriesSetB.getTimeStep()))
            return false;
        if (!timeSeriesSetA.getValueType().equals(timeSeriesSetB.getValueType()))
            return false;
         LocationSet locationSetA = timeSeriesSetA.getLocationSet();
         LocationSet locationSetB = timeSeriesSetB.getLocationSet();
         // Location sets are compared by id ignoring case only when both sets have one; if either
         // lacks one, their explicit locations are matched instead.
         if (locationSetA != null && locationSetB != null) {
             return locationSetA.getId().equalsIgnoreCase(locationSetB.getId());
         } else {
             Locations locationsA = timeSeriesSetA.getLocations();
             Locations locationsB = timeSeriesSetB.getLocations();
             return TimeSeriesAttributePopulate.matchLocations(locationsA, locationsB, true);
         }
    }
}
