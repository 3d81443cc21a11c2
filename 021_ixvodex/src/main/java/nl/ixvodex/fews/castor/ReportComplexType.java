/*
 * Holds one report definition as a mutable Java object that Castor can write to XML and read back
 * from it: two boolean options with presence flags, three strings and twenty-one ordered lists of
 * child elements. The constructor creates every list empty, and no code here assigns a list field
 * again, so the add, insert, set, remove, clear, enumerate, count and array methods all act on the
 * same ArrayList for the life of the object. The boolean setters also raise a matching presence
 * flag, and the delete methods lower it again without touching the value. marshal writes the
 * current state through Castor's Marshaller, unmarshalReportComplexType builds a new instance from
 * a Reader, and validate and isValid run Castor's Validator over whatever state the object holds
 * at that moment.
 */
package nl.ixvodex.fews.castor;

/**
 * Implementing Serializable lets Java serialization copy the flags, strings and lists together
 * with their elements; that only succeeds if every element stored in the lists is serializable as
 * well.
 */
public class ReportComplexType implements java.io.Serializable {

	
	// FIELDS
	
	//--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _scrubFolder
     */
    private boolean _scrubFolder = false;

    /**
     * keeps track of state for field: _scrubFolder
     */
    private boolean _has_scrubFolder;

    /**
     * Field _sameAxesScale
     */
    private boolean _sameAxesScale = false;

    /**
     * keeps track of state for field: _sameAxesScale
     */
    private boolean _has_sameAxesScale;

    /**
     * Field _reportComplexTypeChoiceList
     */
    private java.util.List _reportComplexTypeChoiceList;

    /**
     * Field _reportComplexTypeChoice2List
     */
    private java.util.List _reportComplexTypeChoice2List;

    /**
     * Field _reportComplexTypeChoice3List
     */
    private java.util.List _reportComplexTypeChoice3List;

    /**
     * Field _inputVariableList
     */
    private java.util.List _inputVariableList;

    /**
     * Field _fileResourceList
     */
    private java.util.List _fileResourceList;

    /**
     * Field _chartList
     */
    private java.util.List _chartList;

    /**
     * Field _summaryList
     */
    private java.util.List _summaryList;

    /**
     * Field _tableList
     */
    private java.util.List _tableList;

    /**
     * Field _htmlTableList
     */
    private java.util.List _htmlTableList;

    /**
     * Field _aviList
     */
    private java.util.List _aviList;

    /**
     * Field _animatedGifList
     */
    private java.util.List _animatedGifList;

    /**
     * Field _spatialPlotSnapshotsList
     */
    private java.util.List _spatialPlotSnapshotsList;

    /**
     * Field _thresholdsCrossingsTableList
     */
    private java.util.List _thresholdsCrossingsTableList;

    /**
     * Field _thresholdCrossingCountsTableList
     */
    private java.util.List _thresholdCrossingCountsTableList;

    /**
     * Field _ensembleThresholdsTableList
     */
    private java.util.List _ensembleThresholdsTableList;

    /**
     * Field _maximumStatusTableList
     */
    private java.util.List _maximumStatusTableList;

    /**
     * Field _mergedPrecipitationTableList
     */
    private java.util.List _mergedPrecipitationTableList;

    /**
     * Field _statusList
     */
    private java.util.List _statusList;

    /**
     * Field _systemStatusTableList
     */
    private java.util.List _systemStatusTableList;

    /**
     * Field _statusShapeFileList
     */
    private java.util.List _statusShapeFileList;

    /**
     * Field _template
     */
    private String _template;

    /**
     * Field _outputSubDir
     */
    private String _outputSubDir;

    /**
     * Field _outputFileName
     */
    private String _outputFileName;

    /**
     * Field _defineLocalList
     */
    private java.util.List _defineLocalList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexType() {
        // Calls Object's constructor, which does nothing; all of the real set-up is in the
        // assignments that follow.
        super();
        // Creating each list here is what lets every list method below use its field without a
        // null check; because nothing reassigns these fields, they stay non-null after
        // construction.
        this._reportComplexTypeChoiceList = new java.util.ArrayList();
        // The three choice lists each hold their own element type, so a ReportComplexTypeChoice2
        // can only enter the second list through the typed add and set methods.
        this._reportComplexTypeChoice2List = new java.util.ArrayList();
        this._reportComplexTypeChoice3List = new java.util.ArrayList();
        // Input variables are held as VariableComplexType, a type that no other list in this class
        // uses.
        this._inputVariableList = new java.util.ArrayList();
        // File resources and the define-local list both hold ReportValueComplexType, so the
        // compiler will not catch a value added to the wrong one of the two.
        this._fileResourceList = new java.util.ArrayList();
        // Charts are the only list typed as ChartReportChartComplexType.
        this._chartList = new java.util.ArrayList();
        this._summaryList = new java.util.ArrayList();
        // Six lists share ReportTableInstanceComplexType: table, htmlTable,
        // thresholdsCrossingsTable, thresholdCrossingCountsTable, maximumStatusTable and
        // mergedPrecipitationTable; only the method name decides which list receives a value.
        this._tableList = new java.util.ArrayList();
        this._htmlTableList = new java.util.ArrayList();
        // The avi and animatedGif lists both store AviComplexType but are kept apart, so an
        // element added with addAvi is not seen by getAnimatedGif.
        this._aviList = new java.util.ArrayList();
        this._animatedGifList = new java.util.ArrayList();
        // Spatial plot snapshots use SpatialPlotSnapshotsComplexType, and no other list shares
        // that type.
        this._spatialPlotSnapshotsList = new java.util.ArrayList();
        this._thresholdsCrossingsTableList = new java.util.ArrayList();
        this._thresholdCrossingCountsTableList = new java.util.ArrayList();
        // The ensemble thresholds list is the only table list with its own element type,
        // ReportEnsembleThresholdsTableInstanceComplexType, rather than the shared table instance
        // type.
        this._ensembleThresholdsTableList = new java.util.ArrayList();
        this._maximumStatusTableList = new java.util.ArrayList();
        this._mergedPrecipitationTableList = new java.util.ArrayList();
        // Status entries are ReportQueryListInstanceComplexType, which differs from the system
        // status table's SystemTableQueryInstanceComplexType.
        this._statusList = new java.util.ArrayList();
        this._systemStatusTableList = new java.util.ArrayList();
        // Status shape files have a dedicated type, StatusShapeFileComplexType.
        this._statusShapeFileList = new java.util.ArrayList();
        // These two assignments repeat the field initializers; the presence flags are not set, so
        // hasSameAxesScale and hasScrubFolder return false on a fresh object even though the
        // values read false.
        this._sameAxesScale = false;
        this._scrubFolder = false;
        // The define-local list is created after the booleans; the order is free because no step
        // here reads another field.
        this._defineLocalList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAnimatedGif
     * 
     * @param vAnimatedGif
     */
    public void addAnimatedGif(final AviComplexType vAnimatedGif)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end without checks: a null or a duplicate reference is stored as given,
        // so getAnimatedGifCount rises by one on every call.
        this._animatedGifList.add(vAnimatedGif);
    }

    /**
     * Method addAnimatedGif
     * 
     * @param index
     * @param vAnimatedGif
     */
    public void addAnimatedGif(final int index, final AviComplexType vAnimatedGif)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later elements right. ArrayList accepts 0 to size inclusive, so with
        // 3 elements index 3 appends and index 4 throws IndexOutOfBoundsException.
        this._animatedGifList.add(index, vAnimatedGif);
    }

    /**
     * Method addAvi
     * 
     * @param vAvi
     */
    public void addAvi(final AviComplexType vAvi)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the avi list only; the same AviComplexType object can also be in the
        // animatedGif list, because the two lists are independent.
        this._aviList.add(vAvi);
    }

    /**
     * Method addAvi
     * 
     * @param index
     * @param vAvi
     */
    public void addAvi(final int index, final AviComplexType vAvi)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserting at index 0 into [a, b] gives [v, a, b], so every index handed out earlier for
        // a and b now points one place further on.
        this._aviList.add(index, vAvi);
    }

    /**
     * Method addChart
     * 
     * @param vChart
     */
    public void addChart(final ChartReportChartComplexType vChart)
        throws java.lang.IndexOutOfBoundsException
    {
        // Adds the chart as the last element, so the list keeps charts in the order of the calls.
        this._chartList.add(vChart);
    }

    /**
     * Method addChart
     * 
     * @param index
     * @param vChart
     */
    public void addChart(final int index, final ChartReportChartComplexType vChart)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index outside 0 to getChartCount() makes ArrayList throw IndexOutOfBoundsException,
        // as the throws clause declares.
        this._chartList.add(index, vChart);
    }

    /**
     * Method addDefineLocal
     * 
     * @param vDefineLocal
     */
    public void addDefineLocal(final ReportValueComplexType vDefineLocal)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a value to the define-local list; nothing checks whether an equal value is
        // already present.
        this._defineLocalList.add(vDefineLocal);
    }

    /**
     * Method addDefineLocal
     * 
     * @param index
     * @param vDefineLocal
     */
    public void addDefineLocal(final int index, final ReportValueComplexType vDefineLocal)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at a position; for example with 2 values, index 1 places the new value between
        // them and the old second value moves to index 2.
        this._defineLocalList.add(index, vDefineLocal);
    }

    /**
     * Method addEnsembleThresholdsTable
     * 
     * @param vEnsembleThresholdsTable
     */
    public void addEnsembleThresholdsTable(final ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends an ensemble thresholds table, so its index equals the count before the call.
        this._ensembleThresholdsTableList.add(vEnsembleThresholdsTable);
    }

    /**
     * Method addEnsembleThresholdsTable
     * 
     * @param index
     * @param vEnsembleThresholdsTable
     */
    public void addEnsembleThresholdsTable(final int index, final ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // A negative index is refused by ArrayList with IndexOutOfBoundsException and the list
        // stays unchanged.
        this._ensembleThresholdsTableList.add(index, vEnsembleThresholdsTable);
    }

    /**
     * Method addFileResource
     * 
     * @param vFileResource
     */
    public void addFileResource(final ReportValueComplexType vFileResource)
        throws java.lang.IndexOutOfBoundsException
    {
        // The list keeps the reference it is given, not a copy, so later changes to the value
        // object show through getFileResource.
        this._fileResourceList.add(vFileResource);
    }

    /**
     * Method addFileResource
     * 
     * @param index
     * @param vFileResource
     */
    public void addFileResource(final int index, final ReportValueComplexType vFileResource)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts the file resource at the given position, moving the rest one step toward the
        // end.
        this._fileResourceList.add(index, vFileResource);
    }

    /**
     * Method addHtmlTable
     * 
     * @param vHtmlTable
     */
    public void addHtmlTable(final ReportTableInstanceComplexType vHtmlTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the HTML table list; the same table object may also sit in any of the other
        // lists typed ReportTableInstanceComplexType.
        this._htmlTableList.add(vHtmlTable);
    }

    /**
     * Method addHtmlTable
     * 
     * @param index
     * @param vHtmlTable
     */
    public void addHtmlTable(final int index, final ReportTableInstanceComplexType vHtmlTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // With an empty list only index 0 is accepted; any other index throws
        // IndexOutOfBoundsException.
        this._htmlTableList.add(index, vHtmlTable);
    }

    /**
     * Method addInputVariable
     * 
     * @param vInputVariable
     */
    public void addInputVariable(final VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends an input variable; order matters only to callers that read by index or walk the
        // list.
        this._inputVariableList.add(vInputVariable);
    }

    /**
     * Method addInputVariable
     * 
     * @param index
     * @param vInputVariable
     */
    public void addInputVariable(final int index, final VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Positional insert: with 4 variables, index 4 behaves like the single-argument add.
        this._inputVariableList.add(index, vInputVariable);
    }

    /**
     * Method addMaximumStatusTable
     * 
     * @param vMaximumStatusTable
     */
    public void addMaximumStatusTable(final ReportTableInstanceComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a maximum status table at the end of its own list.
        this._maximumStatusTableList.add(vMaximumStatusTable);
    }

    /**
     * Method addMaximumStatusTable
     * 
     * @param index
     * @param vMaximumStatusTable
     */
    public void addMaximumStatusTable(final int index, final ReportTableInstanceComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts by index and shifts later tables, so getMaximumStatusTable(i) returns a
        // different element for every i from the insert point onward.
        this._maximumStatusTableList.add(index, vMaximumStatusTable);
    }

    /**
     * Method addMergedPrecipitationTable
     * 
     * @param vMergedPrecipitationTable
     */
    public void addMergedPrecipitationTable(final ReportTableInstanceComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a merged precipitation table; null is stored if passed, and the array getter
        // will then hold a null slot.
        this._mergedPrecipitationTableList.add(vMergedPrecipitationTable);
    }

    /**
     * Method addMergedPrecipitationTable
     * 
     * @param index
     * @param vMergedPrecipitationTable
     */
    public void addMergedPrecipitationTable(final int index, final ReportTableInstanceComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index range is 0 to the current count inclusive; ArrayList throws outside it.
        this._mergedPrecipitationTableList.add(index, vMergedPrecipitationTable);
    }

    /**
     * Method addReportComplexTypeChoice
     * 
     * @param vReportComplexTypeChoice
     */
    public void addReportComplexTypeChoice(final ReportComplexTypeChoice vReportComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the first choice list, so getReportComplexTypeChoiceCount grows by one.
        this._reportComplexTypeChoiceList.add(vReportComplexTypeChoice);
    }

    /**
     * Method addReportComplexTypeChoice
     * 
     * @param index
     * @param vReportComplexTypeChoice
     */
    public void addReportComplexTypeChoice(final int index, final ReportComplexTypeChoice vReportComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts into the first choice list at the given position.
        this._reportComplexTypeChoiceList.add(index, vReportComplexTypeChoice);
    }

    /**
     * Method addReportComplexTypeChoice2
     * 
     * @param vReportComplexTypeChoice2
     */
    public void addReportComplexTypeChoice2(final ReportComplexTypeChoice2 vReportComplexTypeChoice2)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the second choice list, which is separate from the first and third.
        this._reportComplexTypeChoice2List.add(vReportComplexTypeChoice2);
    }

    /**
     * Method addReportComplexTypeChoice2
     * 
     * @param index
     * @param vReportComplexTypeChoice2
     */
    public void addReportComplexTypeChoice2(final int index, final ReportComplexTypeChoice2 vReportComplexTypeChoice2)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserting at index 0 makes the new element the first one returned by
        // enumerateReportComplexTypeChoice2.
        this._reportComplexTypeChoice2List.add(index, vReportComplexTypeChoice2);
    }

    /**
     * Method addReportComplexTypeChoice3
     * 
     * @param vReportComplexTypeChoice3
     */
    public void addReportComplexTypeChoice3(final ReportComplexTypeChoice3 vReportComplexTypeChoice3)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the third choice list.
        this._reportComplexTypeChoice3List.add(vReportComplexTypeChoice3);
    }

    /**
     * Method addReportComplexTypeChoice3
     * 
     * @param index
     * @param vReportComplexTypeChoice3
     */
    public void addReportComplexTypeChoice3(final int index, final ReportComplexTypeChoice3 vReportComplexTypeChoice3)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts into the third choice list; an index past its count throws
        // IndexOutOfBoundsException.
        this._reportComplexTypeChoice3List.add(index, vReportComplexTypeChoice3);
    }

    /**
     * Method addSpatialPlotSnapshots
     * 
     * @param vSpatialPlotSnapshots
     */
    public void addSpatialPlotSnapshots(final SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a snapshots element to the end of the list.
        this._spatialPlotSnapshotsList.add(vSpatialPlotSnapshots);
    }

    /**
     * Method addSpatialPlotSnapshots
     * 
     * @param index
     * @param vSpatialPlotSnapshots
     */
    public void addSpatialPlotSnapshots(final int index, final SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a snapshots element, shifting the rest right.
        this._spatialPlotSnapshotsList.add(index, vSpatialPlotSnapshots);
    }

    /**
     * Method addStatus
     * 
     * @param vStatus
     */
    public void addStatus(final ReportQueryListInstanceComplexType vStatus)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a status entry; the same object added twice appears twice.
        this._statusList.add(vStatus);
    }

    /**
     * Method addStatus
     * 
     * @param index
     * @param vStatus
     */
    public void addStatus(final int index, final ReportQueryListInstanceComplexType vStatus)
        throws java.lang.IndexOutOfBoundsException
    {
        // Positional insert into the status list, checked by ArrayList itself.
        this._statusList.add(index, vStatus);
    }

    /**
     * Method addStatusShapeFile
     * 
     * @param vStatusShapeFile
     */
    public void addStatusShapeFile(final StatusShapeFileComplexType vStatusShapeFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a status shape file definition.
        this._statusShapeFileList.add(vStatusShapeFile);
    }

    /**
     * Method addStatusShapeFile
     * 
     * @param index
     * @param vStatusShapeFile
     */
    public void addStatusShapeFile(final int index, final StatusShapeFileComplexType vStatusShapeFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a status shape file; with 1 element, index 0 puts it first and index 1 puts it
        // last.
        this._statusShapeFileList.add(index, vStatusShapeFile);
    }

    /**
     * Method addSummary
     * 
     * @param vSummary
     */
    public void addSummary(final ReportSummaryInstanceComplexType vSummary)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a summary instance as the last summary.
        this._summaryList.add(vSummary);
    }

    /**
     * Method addSummary
     * 
     * @param index
     * @param vSummary
     */
    public void addSummary(final int index, final ReportSummaryInstanceComplexType vSummary)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a summary instance at the index, moving later ones along.
        this._summaryList.add(index, vSummary);
    }

    /**
     * Method addSystemStatusTable
     * 
     * @param vSystemStatusTable
     */
    public void addSystemStatusTable(final SystemTableQueryInstanceComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the system status table list, whose element type is distinct from the other
        // table lists.
        this._systemStatusTableList.add(vSystemStatusTable);
    }

    /**
     * Method addSystemStatusTable
     * 
     * @param index
     * @param vSystemStatusTable
     */
    public void addSystemStatusTable(final int index, final SystemTableQueryInstanceComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a system status table by position.
        this._systemStatusTableList.add(index, vSystemStatusTable);
    }

    /**
     * Method addTable
     * 
     * @param vTable
     */
    public void addTable(final ReportTableInstanceComplexType vTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the plain table list.
        this._tableList.add(vTable);
    }

    /**
     * Method addTable
     * 
     * @param index
     * @param vTable
     */
    public void addTable(final int index, final ReportTableInstanceComplexType vTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts into the plain table list; indexes run from 0 to getTableCount().
        this._tableList.add(index, vTable);
    }

    /**
     * Method addThresholdCrossingCountsTable
     * 
     * @param vThresholdCrossingCountsTable
     */
    public void addThresholdCrossingCountsTable(final ReportTableInstanceComplexType vThresholdCrossingCountsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a threshold crossing counts table.
        this._thresholdCrossingCountsTableList.add(vThresholdCrossingCountsTable);
    }

    /**
     * Method addThresholdCrossingCountsTable
     * 
     * @param index
     * @param vThresholdCrossingCountsTable
     */
    public void addThresholdCrossingCountsTable(final int index, final ReportTableInstanceComplexType vThresholdCrossingCountsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a threshold crossing counts table at the index.
        this._thresholdCrossingCountsTableList.add(index, vThresholdCrossingCountsTable);
    }

    /**
     * Method addThresholdsCrossingsTable
     * 
     * @param vThresholdsCrossingsTable
     */
    public void addThresholdsCrossingsTable(final ReportTableInstanceComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends a thresholds crossings table; this list is different from the threshold crossing
        // counts list despite the similar name.
        this._thresholdsCrossingsTableList.add(vThresholdsCrossingsTable);
    }

    /**
     * Method addThresholdsCrossingsTable
     * 
     * @param index
     * @param vThresholdsCrossingsTable
     */
    public void addThresholdsCrossingsTable(final int index, final ReportTableInstanceComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts a thresholds crossings table by position.
        this._thresholdsCrossingsTableList.add(index, vThresholdsCrossingsTable);
    }

    public void clearAnimatedGif()
    {
        // Empties the list in place; arrays returned earlier by getAnimatedGif() keep their
        // elements because they are separate copies.
        this._animatedGifList.clear();
    }

    public void clearAvi()
    {
        // Removes all avi entries; the animatedGif list, which holds the same type, is left alone.
        this._aviList.clear();
    }

    public void clearChart()
    {
        // Clearing keeps the same list object, so a later addChart starts again at index 0.
        this._chartList.clear();
    }

    public void clearDefineLocal()
    {
        // Empties the define-local list; the file resource list, which shares its element type, is
        // untouched.
        this._defineLocalList.clear();
    }

    public void clearEnsembleThresholdsTable()
    {
        // Removes all ensemble thresholds tables at once.
        this._ensembleThresholdsTableList.clear();
    }

    public void clearFileResource()
    {
        // Empties the file resource list, after which getFileResourceCount returns 0.
        this._fileResourceList.clear();
    }

    public void clearHtmlTable()
    {
        // Empties the HTML table list only.
        this._htmlTableList.clear();
    }

    public void clearInputVariable()
    {
        // Drops every input variable, leaving an empty list rather than null.
        this._inputVariableList.clear();
    }

    public void clearMaximumStatusTable()
    {
        // Empties the maximum status table list.
        this._maximumStatusTableList.clear();
    }

    public void clearMergedPrecipitationTable()
    {
        // Empties the merged precipitation table list.
        this._mergedPrecipitationTableList.clear();
    }

    public void clearReportComplexTypeChoice()
    {
        // Empties the first choice list; the second and third keep their elements.
        this._reportComplexTypeChoiceList.clear();
    }

    public void clearReportComplexTypeChoice2()
    {
        // Empties the second choice list.
        this._reportComplexTypeChoice2List.clear();
    }

    public void clearReportComplexTypeChoice3()
    {
        // Empties the third choice list.
        this._reportComplexTypeChoice3List.clear();
    }

    public void clearSpatialPlotSnapshots()
    {
        // Empties the spatial plot snapshots list.
        this._spatialPlotSnapshotsList.clear();
    }

    public void clearStatus()
    {
        // Empties the status list.
        this._statusList.clear();
    }

    public void clearStatusShapeFile()
    {
        // Empties the status shape file list.
        this._statusShapeFileList.clear();
    }

    public void clearSummary()
    {
        // Empties the summary list.
        this._summaryList.clear();
    }

    public void clearSystemStatusTable()
    {
        // Empties the system status table list.
        this._systemStatusTableList.clear();
    }

    public void clearTable()
    {
        // Empties the plain table list; the five other lists of the same element type keep their
        // tables.
        this._tableList.clear();
    }

    public void clearThresholdCrossingCountsTable()
    {
        // Empties the threshold crossing counts table list.
        this._thresholdCrossingCountsTableList.clear();
    }

    public void clearThresholdsCrossingsTable()
    {
        // Empties the thresholds crossings table list.
        this._thresholdsCrossingsTableList.clear();
    }

    public void deleteSameAxesScale()
    {
        // Only the presence flag is lowered, the value stays: after setSameAxesScale(true) and
        // then this call, hasSameAxesScale() is false while getSameAxesScale() still returns true.
        this._has_sameAxesScale= false;
    }

    public void deleteScrubFolder()
    {
        // Same pattern as the other delete method: hasScrubFolder() turns false, but
        // getScrubFolder() keeps returning the last value set.
        this._has_scrubFolder= false;
    }

    /**
     * Method enumerateAnimatedGif
     */
    public java.util.Enumeration enumerateAnimatedGif()
    {
        // Wraps the list's live iterator rather than a copy; changing the list while this
        // enumeration is in use makes ArrayList's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._animatedGifList.iterator());
    }

    /**
     * Method enumerateAvi
     */
    public java.util.Enumeration enumerateAvi()
    {
        // Enumerates the avi list in insertion order over the live list, so finish it before
        // adding or removing avi entries.
        return new org.exolab.castor.util.IteratorEnumeration(this._aviList.iterator());
    }

    /**
     * Method enumerateChart
     */
    public java.util.Enumeration enumerateChart()
    {
        // Each call starts a fresh iterator, so two enumerations of the charts advance
        // independently.
        return new org.exolab.castor.util.IteratorEnumeration(this._chartList.iterator());
    }

    /**
     * Method enumerateDefineLocal
     */
    public java.util.Enumeration enumerateDefineLocal()
    {
        // Walks the define-local list in its current order; an empty list gives an enumeration
        // with no elements.
        return new org.exolab.castor.util.IteratorEnumeration(this._defineLocalList.iterator());
    }

    /**
     * Method enumerateEnsembleThresholdsTable
     */
    public java.util.Enumeration enumerateEnsembleThresholdsTable()
    {
        // Live enumeration of the ensemble thresholds tables; elements come back untyped as Object
        // and need a cast.
        return new org.exolab.castor.util.IteratorEnumeration(this._ensembleThresholdsTableList.iterator());
    }

    /**
     * Method enumerateFileResource
     */
    public java.util.Enumeration enumerateFileResource()
    {
        // Live enumeration of file resources in list order.
        return new org.exolab.castor.util.IteratorEnumeration(this._fileResourceList.iterator());
    }

    /**
     * Method enumerateHtmlTable
     */
    public java.util.Enumeration enumerateHtmlTable()
    {
        // Live enumeration of the HTML tables; the list must not be modified until it is
        // exhausted.
        return new org.exolab.castor.util.IteratorEnumeration(this._htmlTableList.iterator());
    }

    /**
     * Method enumerateInputVariable
     */
    public java.util.Enumeration enumerateInputVariable()
    {
        // Live enumeration of input variables in the order they were added or inserted.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableList.iterator());
    }

    /**
     * Method enumerateMaximumStatusTable
     */
    public java.util.Enumeration enumerateMaximumStatusTable()
    {
        // Live enumeration of maximum status tables.
        return new org.exolab.castor.util.IteratorEnumeration(this._maximumStatusTableList.iterator());
    }

    /**
     * Method enumerateMergedPrecipitationTable
     */
    public java.util.Enumeration enumerateMergedPrecipitationTable()
    {
        // Live enumeration of merged precipitation tables.
        return new org.exolab.castor.util.IteratorEnumeration(this._mergedPrecipitationTableList.iterator());
    }

    /**
     * Method enumerateReportComplexTypeChoice
     */
    public java.util.Enumeration enumerateReportComplexTypeChoice()
    {
        // Live enumeration of the first choice list.
        return new org.exolab.castor.util.IteratorEnumeration(this._reportComplexTypeChoiceList.iterator());
    }

    /**
     * Method enumerateReportComplexTypeChoice2
     */
    public java.util.Enumeration enumerateReportComplexTypeChoice2()
    {
        // Live enumeration of the second choice list.
        return new org.exolab.castor.util.IteratorEnumeration(this._reportComplexTypeChoice2List.iterator());
    }

    /**
     * Method enumerateReportComplexTypeChoice3
     */
    public java.util.Enumeration enumerateReportComplexTypeChoice3()
    {
        // Live enumeration of the third choice list.
        return new org.exolab.castor.util.IteratorEnumeration(this._reportComplexTypeChoice3List.iterator());
    }

    /**
     * Method enumerateSpatialPlotSnapshots
     */
    public java.util.Enumeration enumerateSpatialPlotSnapshots()
    {
        // Live enumeration of spatial plot snapshots.
        return new org.exolab.castor.util.IteratorEnumeration(this._spatialPlotSnapshotsList.iterator());
    }

    /**
     * Method enumerateStatus
     */
    public java.util.Enumeration enumerateStatus()
    {
        // Live enumeration of status entries.
        return new org.exolab.castor.util.IteratorEnumeration(this._statusList.iterator());
    }

    /**
     * Method enumerateStatusShapeFile
     */
    public java.util.Enumeration enumerateStatusShapeFile()
    {
        // Live enumeration of status shape files.
        return new org.exolab.castor.util.IteratorEnumeration(this._statusShapeFileList.iterator());
    }

    /**
     * Method enumerateSummary
     */
    public java.util.Enumeration enumerateSummary()
    {
        // Live enumeration of summaries.
        return new org.exolab.castor.util.IteratorEnumeration(this._summaryList.iterator());
    }

    /**
     * Method enumerateSystemStatusTable
     */
    public java.util.Enumeration enumerateSystemStatusTable()
    {
        // Live enumeration of system status tables.
        return new org.exolab.castor.util.IteratorEnumeration(this._systemStatusTableList.iterator());
    }

    /**
     * Method enumerateTable
     */
    public java.util.Enumeration enumerateTable()
    {
        // Live enumeration of the plain table list.
        return new org.exolab.castor.util.IteratorEnumeration(this._tableList.iterator());
    }

    /**
     * Method enumerateThresholdCrossingCountsTable
     */
    public java.util.Enumeration enumerateThresholdCrossingCountsTable()
    {
        // Live enumeration of threshold crossing counts tables.
        return new org.exolab.castor.util.IteratorEnumeration(this._thresholdCrossingCountsTableList.iterator());
    }

    /**
     * Method enumerateThresholdsCrossingsTable
     */
    public java.util.Enumeration enumerateThresholdsCrossingsTable()
    {
        // Live enumeration of thresholds crossings tables.
        return new org.exolab.castor.util.IteratorEnumeration(this._thresholdsCrossingsTableList.iterator());
    }

    /**
     * Method getAnimatedGif
     * 
     * @param index
     */
    public AviComplexType getAnimatedGif(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._animatedGifList.size())) {
            // A negative index is refused here before the list is read.
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because the typed add and set methods are the only ways elements enter
        // this list; a stored null comes back as null.
        return (AviComplexType) _animatedGifList.get(index);
    }

    /**
     * Method getAnimatedGif
     */
    public AviComplexType[] getAnimatedGif()
    {
        // The size is read once, so the array length matches the list at the moment of the call.
        final int size = this._animatedGifList.size();
        // A new array on every call: an empty list gives a length-0 array, never null.
        final AviComplexType[] mArray = new AviComplexType[size];
        
        for (int index = 0; index < size; index++) {
            // Copies references, not objects, so replacing a slot in the returned array leaves the
            // list as it was, but changing an element changes the one inside the list too.
            mArray[index] = (AviComplexType) this._animatedGifList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getAnimatedGifCount
     */
    public int getAnimatedGifCount()
    {
        // Gives the number of stored entries, including any nulls or duplicates that were added.
        return this._animatedGifList.size();
    }

    /**
     * Method getAvi
     * 
     * @param index
     */
    public AviComplexType getAvi(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._aviList.size())) {
            // Negative indexes throw before the avi list is touched.
            throw new IndexOutOfBoundsException();
        }
        
        // Reads the avi entry at that position; elements from addAnimatedGif never show up here.
        return (AviComplexType) _aviList.get(index);
    }

    /**
     * Method getAvi
     */
    public AviComplexType[] getAvi()
    {
        // Snapshot size of the avi list; later changes do not resize the returned array.
        final int size = this._aviList.size();
        final AviComplexType[] mArray = new AviComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (AviComplexType) this._aviList.get(index);
        }
        
        // The caller owns this array; writing into it does not change the list.
        return mArray;
    }

    /**
     * Method getAviCount
     */
    public int getAviCount()
    {
        // Count of the avi entries, which is also the largest index that addAvi(index, v) accepts.
        return this._aviList.size();
    }

    /**
     * Method getChart
     * 
     * @param index
     */
    public ChartReportChartComplexType getChart(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._chartList.size())) {
            // Negative index check on the chart list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the chart reference itself, so changes made through it are visible to anyone
        // else holding the same chart.
        return (ChartReportChartComplexType) _chartList.get(index);
    }

    /**
     * Method getChart
     */
    public ChartReportChartComplexType[] getChart()
    {
        final int size = this._chartList.size();
        // Sized to the chart count, for example 3 charts give an array of length 3 with indexes 0
        // to 2.
        final ChartReportChartComplexType[] mArray = new ChartReportChartComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartReportChartComplexType) this._chartList.get(index);
        }
        
        // Returns the copied chart array; an empty list returns an empty array.
        return mArray;
    }

    /**
     * Method getChartCount
     */
    public int getChartCount()
    {
        // Number of charts currently held.
        return this._chartList.size();
    }

    /**
     * Method getDefineLocal
     * 
     * @param index
     */
    public ReportValueComplexType getDefineLocal(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._defineLocalList.size())) {
            // Rejects negative indexes on the define-local list.
            throw new IndexOutOfBoundsException();
        }
        
        // Casts the stored object back to ReportValueComplexType.
        return (ReportValueComplexType) _defineLocalList.get(index);
    }

    /**
     * Method getDefineLocal
     */
    public ReportValueComplexType[] getDefineLocal()
    {
        final int size = this._defineLocalList.size();
        // Fresh array of the define-local values in list order.
        final ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) this._defineLocalList.get(index);
        }
        
        // Returns the copy; the list itself is not exposed by this getter.
        return mArray;
    }

    /**
     * Method getDefineLocalCount
     */
    public int getDefineLocalCount()
    {
        // Number of define-local values.
        return this._defineLocalList.size();
    }

    /**
     * Method getEnsembleThresholdsTable
     * 
     * @param index
     */
    public ReportEnsembleThresholdsTableInstanceComplexType getEnsembleThresholdsTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._ensembleThresholdsTableList.size())) {
            // Rejects negative indexes on the ensemble thresholds list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the ensemble thresholds table at the index, typed back from Object.
        return (ReportEnsembleThresholdsTableInstanceComplexType) _ensembleThresholdsTableList.get(index);
    }

    /**
     * Method getEnsembleThresholdsTable
     */
    public ReportEnsembleThresholdsTableInstanceComplexType[] getEnsembleThresholdsTable()
    {
        final int size = this._ensembleThresholdsTableList.size();
        // Array sized to the ensemble thresholds count at call time.
        final ReportEnsembleThresholdsTableInstanceComplexType[] mArray = new ReportEnsembleThresholdsTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportEnsembleThresholdsTableInstanceComplexType) this._ensembleThresholdsTableList.get(index);
        }
        
        // Returns the copied ensemble thresholds tables.
        return mArray;
    }

    /**
     * Method getEnsembleThresholdsTableCount
     */
    public int getEnsembleThresholdsTableCount()
    {
        // Number of ensemble thresholds tables.
        return this._ensembleThresholdsTableList.size();
    }

    /**
     * Method getFileResource
     * 
     * @param index
     */
    public ReportValueComplexType getFileResource(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._fileResourceList.size())) {
            // Rejects negative indexes on the file resource list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the file resource at the position, or null if null was stored there.
        return (ReportValueComplexType) _fileResourceList.get(index);
    }

    /**
     * Method getFileResource
     */
    public ReportValueComplexType[] getFileResource()
    {
        final int size = this._fileResourceList.size();
        // Copies the file resources into a new typed array.
        final ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) this._fileResourceList.get(index);
        }
        
        // Returns the copy, so the caller may sort or edit it freely without reordering the list.
        return mArray;
    }

    /**
     * Method getFileResourceCount
     */
    public int getFileResourceCount()
    {
        // Number of file resources.
        return this._fileResourceList.size();
    }

    /**
     * Method getHtmlTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getHtmlTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._htmlTableList.size())) {
            // Rejects negative indexes on the HTML table list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the HTML table at the position.
        return (ReportTableInstanceComplexType) _htmlTableList.get(index);
    }

    /**
     * Method getHtmlTable
     */
    public ReportTableInstanceComplexType[] getHtmlTable()
    {
        final int size = this._htmlTableList.size();
        // New array holding the HTML tables in order.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._htmlTableList.get(index);
        }
        
        // Returns the HTML table copy.
        return mArray;
    }

    /**
     * Method getHtmlTableCount
     */
    public int getHtmlTableCount()
    {
        // Number of HTML tables.
        return this._htmlTableList.size();
    }

    /**
     * Method getInputVariable
     * 
     * @param index
     */
    public VariableComplexType getInputVariable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._inputVariableList.size())) {
            // Rejects negative indexes on the input variable list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the input variable at the position.
        return (VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Method getInputVariable
     */
    public VariableComplexType[] getInputVariable()
    {
        final int size = this._inputVariableList.size();
        // New array holding the input variables in order.
        final VariableComplexType[] mArray = new VariableComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) this._inputVariableList.get(index);
        }
        
        // Returns the input variable copy.
        return mArray;
    }

    /**
     * Method getInputVariableCount
     */
    public int getInputVariableCount()
    {
        // Number of input variables.
        return this._inputVariableList.size();
    }

    /**
     * Method getMaximumStatusTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getMaximumStatusTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._maximumStatusTableList.size())) {
            // Rejects negative indexes on the maximum status table list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the maximum status table at the position.
        return (ReportTableInstanceComplexType) _maximumStatusTableList.get(index);
    }

    /**
     * Method getMaximumStatusTable
     */
    public ReportTableInstanceComplexType[] getMaximumStatusTable()
    {
        final int size = this._maximumStatusTableList.size();
        // New array holding the maximum status tables.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._maximumStatusTableList.get(index);
        }
        
        // Returns the maximum status table copy.
        return mArray;
    }

    /**
     * Method getMaximumStatusTableCount
     */
    public int getMaximumStatusTableCount()
    {
        // Number of maximum status tables.
        return this._maximumStatusTableList.size();
    }

    /**
     * Method getMergedPrecipitationTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getMergedPrecipitationTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._mergedPrecipitationTableList.size())) {
            // Rejects negative indexes on the merged precipitation table list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the merged precipitation table at the position.
        return (ReportTableInstanceComplexType) _mergedPrecipitationTableList.get(index);
    }

    /**
     * Method getMergedPrecipitationTable
     */
    public ReportTableInstanceComplexType[] getMergedPrecipitationTable()
    {
        final int size = this._mergedPrecipitationTableList.size();
        // New array holding the merged precipitation tables.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._mergedPrecipitationTableList.get(index);
        }
        
        // Returns the merged precipitation table copy.
        return mArray;
    }

    /**
     * Method getMergedPrecipitationTableCount
     */
    public int getMergedPrecipitationTableCount()
    {
        // Number of merged precipitation tables.
        return this._mergedPrecipitationTableList.size();
    }

    /**
     * Returns the value of field 'outputFileName'.
     * 
     * @return String
     * @return the value of field 'outputFileName'.
     */
    public String getOutputFileName()
    {
        // Null until setOutputFileName is called, because the field has no initializer and the
        // constructor does not assign it.
        return this._outputFileName;
    }

    /**
     * Returns the value of field 'outputSubDir'.
     * 
     * @return String
     * @return the value of field 'outputSubDir'.
     */
    public String getOutputSubDir()
    {
        // Also null until set; unlike the booleans there is no presence flag, so null is the only
        // sign that it was never given.
        return this._outputSubDir;
    }

    /**
     * Method getReportComplexTypeChoice
     * 
     * @param index
     */
    public ReportComplexTypeChoice getReportComplexTypeChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoiceList.size())) {
            // Rejects negative indexes on the first choice list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the first-list choice at the position.
        return (ReportComplexTypeChoice) _reportComplexTypeChoiceList.get(index);
    }

    /**
     * Method getReportComplexTypeChoice
     */
    public ReportComplexTypeChoice[] getReportComplexTypeChoice()
    {
        final int size = this._reportComplexTypeChoiceList.size();
        // New array holding the first choice list.
        final ReportComplexTypeChoice[] mArray = new ReportComplexTypeChoice[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportComplexTypeChoice) this._reportComplexTypeChoiceList.get(index);
        }
        
        // Returns the first choice list copy.
        return mArray;
    }

    /**
     * Method getReportComplexTypeChoice2
     * 
     * @param index
     */
    public ReportComplexTypeChoice2 getReportComplexTypeChoice2(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoice2List.size())) {
            // Rejects negative indexes on the second choice list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the second-list choice at the position.
        return (ReportComplexTypeChoice2) _reportComplexTypeChoice2List.get(index);
    }

    /**
     * Method getReportComplexTypeChoice2
     */
    public ReportComplexTypeChoice2[] getReportComplexTypeChoice2()
    {
        final int size = this._reportComplexTypeChoice2List.size();
        // New array holding the second choice list.
        final ReportComplexTypeChoice2[] mArray = new ReportComplexTypeChoice2[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportComplexTypeChoice2) this._reportComplexTypeChoice2List.get(index);
        }
        
        // Returns the second choice list copy.
        return mArray;
    }

    /**
     * Method getReportComplexTypeChoice2Count
     */
    public int getReportComplexTypeChoice2Count()
    {
        // Number of entries in the second choice list.
        return this._reportComplexTypeChoice2List.size();
    }

    /**
     * Method getReportComplexTypeChoice3
     * 
     * @param index
     */
    public ReportComplexTypeChoice3 getReportComplexTypeChoice3(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoice3List.size())) {
            // Rejects negative indexes on the third choice list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the third-list choice at the position.
        return (ReportComplexTypeChoice3) _reportComplexTypeChoice3List.get(index);
    }

    /**
     * Method getReportComplexTypeChoice3
     */
    public ReportComplexTypeChoice3[] getReportComplexTypeChoice3()
    {
        final int size = this._reportComplexTypeChoice3List.size();
        // New array holding the third choice list.
        final ReportComplexTypeChoice3[] mArray = new ReportComplexTypeChoice3[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportComplexTypeChoice3) this._reportComplexTypeChoice3List.get(index);
        }
        
        // Returns the third choice list copy.
        return mArray;
    }

    /**
     * Method getReportComplexTypeChoice3Count
     */
    public int getReportComplexTypeChoice3Count()
    {
        // Number of entries in the third choice list.
        return this._reportComplexTypeChoice3List.size();
    }

    /**
     * Method getReportComplexTypeChoiceCount
     */
    public int getReportComplexTypeChoiceCount()
    {
        // Number of entries in the first choice list.
        return this._reportComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'sameAxesScale'.
     * 
     * @return boolean
     * @return the value of field 'sameAxesScale'.
     */
    public boolean getSameAxesScale()
    {
        // Returns the stored value whether or not it was ever set; a fresh object gives false, and
        // hasSameAxesScale tells the two cases apart.
        return this._sameAxesScale;
    }

    /**
     * Returns the value of field 'scrubFolder'.
     * 
     * @return boolean
     * @return the value of field 'scrubFolder'.
     */
    public boolean getScrubFolder()
    {
        // Returns false on a fresh object and after deleteScrubFolder only if false was the last
        // value set; check hasScrubFolder to know if it was given.
        return this._scrubFolder;
    }

    /**
     * Method getSpatialPlotSnapshots
     * 
     * @param index
     */
    public SpatialPlotSnapshotsComplexType getSpatialPlotSnapshots(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._spatialPlotSnapshotsList.size())) {
            // Rejects negative indexes on the snapshots list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the snapshots element at the position.
        return (SpatialPlotSnapshotsComplexType) _spatialPlotSnapshotsList.get(index);
    }

    /**
     * Method getSpatialPlotSnapshots
     */
    public SpatialPlotSnapshotsComplexType[] getSpatialPlotSnapshots()
    {
        final int size = this._spatialPlotSnapshotsList.size();
        // New array holding the snapshots elements.
        final SpatialPlotSnapshotsComplexType[] mArray = new SpatialPlotSnapshotsComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (SpatialPlotSnapshotsComplexType) this._spatialPlotSnapshotsList.get(index);
        }
        
        // Returns the snapshots copy.
        return mArray;
    }

    /**
     * Method getSpatialPlotSnapshotsCount
     */
    public int getSpatialPlotSnapshotsCount()
    {
        // Number of snapshots elements.
        return this._spatialPlotSnapshotsList.size();
    }

    /**
     * Method getStatus
     * 
     * @param index
     */
    public ReportQueryListInstanceComplexType getStatus(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._statusList.size())) {
            // Rejects negative indexes on the status list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the status entry at the position.
        return (ReportQueryListInstanceComplexType) _statusList.get(index);
    }

    /**
     * Method getStatus
     */
    public ReportQueryListInstanceComplexType[] getStatus()
    {
        final int size = this._statusList.size();
        // New array holding the status entries.
        final ReportQueryListInstanceComplexType[] mArray = new ReportQueryListInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportQueryListInstanceComplexType) this._statusList.get(index);
        }
        
        // Returns the status copy.
        return mArray;
    }

    /**
     * Method getStatusCount
     */
    public int getStatusCount()
    {
        // Number of status entries.
        return this._statusList.size();
    }

    /**
     * Method getStatusShapeFile
     * 
     * @param index
     */
    public StatusShapeFileComplexType getStatusShapeFile(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._statusShapeFileList.size())) {
            // Rejects negative indexes on the status shape file list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the status shape file at the position.
        return (StatusShapeFileComplexType) _statusShapeFileList.get(index);
    }

    /**
     * Method getStatusShapeFile
     */
    public StatusShapeFileComplexType[] getStatusShapeFile()
    {
        final int size = this._statusShapeFileList.size();
        // New array holding the status shape files.
        final StatusShapeFileComplexType[] mArray = new StatusShapeFileComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (StatusShapeFileComplexType) this._statusShapeFileList.get(index);
        }
        
        // Returns the status shape file copy.
        return mArray;
    }

    /**
     * Method getStatusShapeFileCount
     */
    public int getStatusShapeFileCount()
    {
        // Number of status shape files.
        return this._statusShapeFileList.size();
    }

    /**
     * Method getSummary
     * 
     * @param index
     */
    public ReportSummaryInstanceComplexType getSummary(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._summaryList.size())) {
            // Rejects negative indexes on the summary list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the summary at the position.
        return (ReportSummaryInstanceComplexType) _summaryList.get(index);
    }

    /**
     * Method getSummary
     */
    public ReportSummaryInstanceComplexType[] getSummary()
    {
        final int size = this._summaryList.size();
        // New array holding the summaries.
        final ReportSummaryInstanceComplexType[] mArray = new ReportSummaryInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportSummaryInstanceComplexType) this._summaryList.get(index);
        }
        
        // Returns the summary copy.
        return mArray;
    }

    /**
     * Method getSummaryCount
     */
    public int getSummaryCount()
    {
        // Number of summaries.
        return this._summaryList.size();
    }

    /**
     * Method getSystemStatusTable
     * 
     * @param index
     */
    public SystemTableQueryInstanceComplexType getSystemStatusTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._systemStatusTableList.size())) {
            // Rejects negative indexes on the system status table list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the system status table at the position.
        return (SystemTableQueryInstanceComplexType) _systemStatusTableList.get(index);
    }

    /**
     * Method getSystemStatusTable
     */
    public SystemTableQueryInstanceComplexType[] getSystemStatusTable()
    {
        final int size = this._systemStatusTableList.size();
        // New array holding the system status tables.
        final SystemTableQueryInstanceComplexType[] mArray = new SystemTableQueryInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (SystemTableQueryInstanceComplexType) this._systemStatusTableList.get(index);
        }
        
        // Returns the system status table copy.
        return mArray;
    }

    /**
     * Method getSystemStatusTableCount
     */
    public int getSystemStatusTableCount()
    {
        // Number of system status tables.
        return this._systemStatusTableList.size();
    }

    /**
     * Method getTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            // Rejects negative indexes on the plain table list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the plain table at the position.
        return (ReportTableInstanceComplexType) _tableList.get(index);
    }

    /**
     * Method getTable
     */
    public ReportTableInstanceComplexType[] getTable()
    {
        final int size = this._tableList.size();
        // New array holding the plain tables.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._tableList.get(index);
        }
        
        // Returns the plain table copy.
        return mArray;
    }

    /**
     * Method getTableCount
     */
    public int getTableCount()
    {
        // Number of plain tables.
        return this._tableList.size();
    }

    /**
     * Returns the value of field 'template'.
     * 
     * @return String
     * @return the value of field 'template'.
     */
    public String getTemplate()
    {
        // Null until setTemplate is called.
        return this._template;
    }

    /**
     * Method getThresholdCrossingCountsTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getThresholdCrossingCountsTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._thresholdCrossingCountsTableList.size())) {
            // Rejects negative indexes on the crossing counts list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the crossing counts table at the position.
        return (ReportTableInstanceComplexType) _thresholdCrossingCountsTableList.get(index);
    }

    /**
     * Method getThresholdCrossingCountsTable
     */
    public ReportTableInstanceComplexType[] getThresholdCrossingCountsTable()
    {
        final int size = this._thresholdCrossingCountsTableList.size();
        // New array holding the crossing counts tables.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._thresholdCrossingCountsTableList.get(index);
        }
        
        // Returns the crossing counts copy.
        return mArray;
    }

    /**
     * Method getThresholdCrossingCountsTableCount
     */
    public int getThresholdCrossingCountsTableCount()
    {
        // Number of crossing counts tables.
        return this._thresholdCrossingCountsTableList.size();
    }

    /**
     * Method getThresholdsCrossingsTable
     * 
     * @param index
     */
    public ReportTableInstanceComplexType getThresholdsCrossingsTable(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._thresholdsCrossingsTableList.size())) {
            // Rejects negative indexes on the thresholds crossings list.
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the thresholds crossings table at the position.
        return (ReportTableInstanceComplexType) _thresholdsCrossingsTableList.get(index);
    }

    /**
     * Method getThresholdsCrossingsTable
     */
    public ReportTableInstanceComplexType[] getThresholdsCrossingsTable()
    {
        final int size = this._thresholdsCrossingsTableList.size();
        // New array holding the thresholds crossings tables.
        final ReportTableInstanceComplexType[] mArray = new ReportTableInstanceComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexType) this._thresholdsCrossingsTableList.get(index);
        }
        
        // Returns the thresholds crossings copy.
        return mArray;
    }

    /**
     * Method getThresholdsCrossingsTableCount
     */
    public int getThresholdsCrossingsTableCount()
    {
        // Number of thresholds crossings tables.
        return this._thresholdsCrossingsTableList.size();
    }

    /**
     * Method hasSameAxesScale
     */
    public boolean hasSameAxesScale()
    {
        // True only after setSameAxesScale, and false again after deleteSameAxesScale, whatever
        // the stored value is.
        return this._has_sameAxesScale;
    }

    /**
     * Method hasScrubFolder
     */
    public boolean hasScrubFolder()
    {
        // True only after setScrubFolder and until deleteScrubFolder is called.
        return this._has_scrubFolder;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Reuses validate, so both methods apply the same rules; only ValidationException is
            // caught.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // A failed validation becomes false and the exception's message is dropped; call
            // validate directly to see why the object was rejected.
            return false;
        }
        // Reached only when validate returned without throwing.
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Hands this whole object to Castor's static Marshaller, which writes the XML to the
        // Writer; the Writer is not closed here, so the caller still owns it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same marshalling, but the output goes as SAX events to the handler instead of text,
        // which is why IOException is also declared.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAnimatedGif
     * 
     * @param vAnimatedGif
     */
    public boolean removeAnimatedGif(final AviComplexType vAnimatedGif)
    {
        // ArrayList.remove(Object) drops only the first element that equals the argument, using
        // the element's equals method, which means identity for a class that does not override it.
        boolean removed = _animatedGifList.remove(vAnimatedGif);
        // False means nothing matched and the list is unchanged; removing one of two equal entries
        // still returns true and leaves the other.
        return removed;
    }

    /**
     * Method removeAvi
     * 
     * @param vAvi
     */
    public boolean removeAvi(final AviComplexType vAvi)
    {
        // Removes the first matching avi entry; a copy of the same object in the animatedGif list
        // stays.
        boolean removed = _aviList.remove(vAvi);
        // Reports whether an avi entry was removed.
        return removed;
    }

    /**
     * Method removeChart
     * 
     * @param vChart
     */
    public boolean removeChart(final ChartReportChartComplexType vChart)
    {
        // Removing a chart shifts every later chart down one index.
        boolean removed = _chartList.remove(vChart);
        // Reports whether a chart was removed.
        return removed;
    }

    /**
     * Method removeDefineLocal
     * 
     * @param vDefineLocal
     */
    public boolean removeDefineLocal(final ReportValueComplexType vDefineLocal)
    {
        // Removes the first matching define-local value.
        boolean removed = _defineLocalList.remove(vDefineLocal);
        // Reports whether a define-local value was removed.
        return removed;
    }

    /**
     * Method removeEnsembleThresholdsTable
     * 
     * @param vEnsembleThresholdsTable
     */
    public boolean removeEnsembleThresholdsTable(final ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
    {
        // Removes the first matching ensemble thresholds table.
        boolean removed = _ensembleThresholdsTableList.remove(vEnsembleThresholdsTable);
        // Reports whether an ensemble thresholds table was removed.
        return removed;
    }

    /**
     * Method removeFileResource
     * 
     * @param vFileResource
     */
    public boolean removeFileResource(final ReportValueComplexType vFileResource)
    {
        // Removes the first matching file resource; passing null removes the first stored null, if
        // any.
        boolean removed = _fileResourceList.remove(vFileResource);
        // Reports whether a file resource was removed.
        return removed;
    }

    /**
     * Method removeHtmlTable
     * 
     * @param vHtmlTable
     */
    public boolean removeHtmlTable(final ReportTableInstanceComplexType vHtmlTable)
    {
        // Removes the first matching HTML table.
        boolean removed = _htmlTableList.remove(vHtmlTable);
        // Reports whether an HTML table was removed.
        return removed;
    }

    /**
     * Method removeInputVariable
     * 
     * @param vInputVariable
     */
    public boolean removeInputVariable(final VariableComplexType vInputVariable)
    {
        // Removes the first matching input variable.
        boolean removed = _inputVariableList.remove(vInputVariable);
        // Reports whether an input variable was removed.
        return removed;
    }

    /**
     * Method removeMaximumStatusTable
     * 
     * @param vMaximumStatusTable
     */
    public boolean removeMaximumStatusTable(final ReportTableInstanceComplexType vMaximumStatusTable)
    {
        // Removes the first matching maximum status table.
        boolean removed = _maximumStatusTableList.remove(vMaximumStatusTable);
        // Reports whether a maximum status table was removed.
        return removed;
    }

    /**
     * Method removeMergedPrecipitationTable
     * 
     * @param vMergedPrecipitationTable
     */
    public boolean removeMergedPrecipitationTable(final ReportTableInstanceComplexType vMergedPrecipitationTable)
    {
        // Removes the first matching merged precipitation table.
        boolean removed = _mergedPrecipitationTableList.remove(vMergedPrecipitationTable);
        // Reports whether a merged precipitation table was removed.
        return removed;
    }

    /**
     * Method removeReportComplexTypeChoice
     * 
     * @param vReportComplexTypeChoice
     */
    public boolean removeReportComplexTypeChoice(final ReportComplexTypeChoice vReportComplexTypeChoice)
    {
        // Removes the first matching element of the first choice list.
        boolean removed = _reportComplexTypeChoiceList.remove(vReportComplexTypeChoice);
        // Reports whether an element was removed from the first choice list.
        return removed;
    }

    /**
     * Method removeReportComplexTypeChoice2
     * 
     * @param vReportComplexTypeChoice2
     */
    public boolean removeReportComplexTypeChoice2(final ReportComplexTypeChoice2 vReportComplexTypeChoice2)
    {
        // Removes the first matching element of the second choice list.
        boolean removed = _reportComplexTypeChoice2List.remove(vReportComplexTypeChoice2);
        // Reports whether an element was removed from the second choice list.
        return removed;
    }

    /**
     * Method removeReportComplexTypeChoice3
     * 
     * @param vReportComplexTypeChoice3
     */
    public boolean removeReportComplexTypeChoice3(final ReportComplexTypeChoice3 vReportComplexTypeChoice3)
    {
        // Removes the first matching element of the third choice list.
        boolean removed = _reportComplexTypeChoice3List.remove(vReportComplexTypeChoice3);
        // Reports whether an element was removed from the third choice list.
        return removed;
    }

    /**
     * Method removeSpatialPlotSnapshots
     * 
     * @param vSpatialPlotSnapshots
     */
    public boolean removeSpatialPlotSnapshots(final SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
    {
        // Removes the first matching snapshots element.
        boolean removed = _spatialPlotSnapshotsList.remove(vSpatialPlotSnapshots);
        // Reports whether a snapshots element was removed.
        return removed;
    }

    /**
     * Method removeStatus
     * 
     * @param vStatus
     */
    public boolean removeStatus(final ReportQueryListInstanceComplexType vStatus)
    {
        // Removes the first matching status entry.
        boolean removed = _statusList.remove(vStatus);
        // Reports whether a status entry was removed.
        return removed;
    }

    /**
     * Method removeStatusShapeFile
     * 
     * @param vStatusShapeFile
     */
    public boolean removeStatusShapeFile(final StatusShapeFileComplexType vStatusShapeFile)
    {
        // Removes the first matching status shape file.
        boolean removed = _statusShapeFileList.remove(vStatusShapeFile);
        // Reports whether a status shape file was removed.
        return removed;
    }

    /**
     * Method removeSummary
     * 
     * @param vSummary
     */
    public boolean removeSummary(final ReportSummaryInstanceComplexType vSummary)
    {
        // Removes the first matching summary.
        boolean removed = _summaryList.remove(vSummary);
        // Reports whether a summary was removed.
        return removed;
    }

    /**
     * Method removeSystemStatusTable
     * 
     * @param vSystemStatusTable
     */
    public boolean removeSystemStatusTable(final SystemTableQueryInstanceComplexType vSystemStatusTable)
    {
        // Removes the first matching system status table.
        boolean removed = _systemStatusTableList.remove(vSystemStatusTable);
        // Reports whether a system status table was removed.
        return removed;
    }

    /**
     * Method removeTable
     * 
     * @param vTable
     */
    public boolean removeTable(final ReportTableInstanceComplexType vTable)
    {
        // Removes the first matching plain table; the same table in another list of that type
        // stays.
        boolean removed = _tableList.remove(vTable);
        // Reports whether a plain table was removed.
        return removed;
    }

    /**
     * Method removeThresholdCrossingCountsTable
     * 
     * @param vThresholdCrossingCountsTable
     */
    public boolean removeThresholdCrossingCountsTable(final ReportTableInstanceComplexType vThresholdCrossingCountsTable)
    {
        // Removes the first matching crossing counts table.
        boolean removed = _thresholdCrossingCountsTableList.remove(vThresholdCrossingCountsTable);
        // Reports whether a crossing counts table was removed.
        return removed;
    }

    /**
     * Method removeThresholdsCrossingsTable
     * 
     * @param vThresholdsCrossingsTable
     */
    public boolean removeThresholdsCrossingsTable(final ReportTableInstanceComplexType vThresholdsCrossingsTable)
    {
        // Removes the first matching thresholds crossings table.
        boolean removed = _thresholdsCrossingsTableList.remove(vThresholdsCrossingsTable);
        // Reports whether a thresholds crossings table was removed.
        return removed;
    }

    /**
     * Method setAnimatedGif
     * 
     * @param index
     * @param vAnimatedGif
     */
    public void setAnimatedGif(final int index, final AviComplexType vAnimatedGif)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._animatedGifList.size())) {
            // A negative index throws before anything is written.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element in place, so the size stays the same; unlike the index add, nothing
        // shifts.
        this._animatedGifList.set(index, vAnimatedGif);
    }

    /**
     * Method setAnimatedGif
     * 
     * @param animatedGifArray
     */
    public void setAnimatedGif(final AviComplexType[] animatedGifArray)
    {
        //-- copy array
        _animatedGifList.clear();
        
        // The array must not be null, because the list is already cleared when its length is read;
        // null slots in the array are copied as nulls.
        for (int i = 0; i < animatedGifArray.length; i++) {
            // Copies each reference into the list, so the caller's array is not kept and later
            // edits to it do not reach the list.
            this._animatedGifList.add(animatedGifArray[i]);
        }
    }

    /**
     * Method setAvi
     * 
     * @param index
     * @param vAvi
     */
    public void setAvi(final int index, final AviComplexType vAvi)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._aviList.size())) {
            // A negative index throws before the avi list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Overwrites the avi entry at the position and drops the old reference from this list.
        this._aviList.set(index, vAvi);
    }

    /**
     * Method setAvi
     * 
     * @param aviArray
     */
    public void setAvi(final AviComplexType[] aviArray)
    {
        //-- copy array
        _aviList.clear();
        
        // Replaces the whole avi list with the array's contents in order; an empty array leaves
        // the list empty.
        for (int i = 0; i < aviArray.length; i++) {
            // Adds one array element per pass, keeping the array's order.
            this._aviList.add(aviArray[i]);
        }
    }

    /**
     * Method setChart
     * 
     * @param index
     * @param vChart
     */
    public void setChart(final int index, final ChartReportChartComplexType vChart)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._chartList.size())) {
            // A negative index throws before the chart list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the chart at the position without moving the others.
        this._chartList.set(index, vChart);
    }

    /**
     * Method setChart
     * 
     * @param chartArray
     */
    public void setChart(final ChartReportChartComplexType[] chartArray)
    {
        //-- copy array
        _chartList.clear();
        
        // Replaces all charts: for an array of length 2 the list ends with exactly those 2 charts,
        // whatever it held before.
        for (int i = 0; i < chartArray.length; i++) {
            // Each array slot is appended in turn.
            this._chartList.add(chartArray[i]);
        }
    }

    /**
     * Method setDefineLocal
     * 
     * @param index
     * @param vDefineLocal
     */
    public void setDefineLocal(final int index, final ReportValueComplexType vDefineLocal)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._defineLocalList.size())) {
            // A negative index throws before the define-local list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the define-local value at the position.
        this._defineLocalList.set(index, vDefineLocal);
    }

    /**
     * Method setDefineLocal
     * 
     * @param defineLocalArray
     */
    public void setDefineLocal(final ReportValueComplexType[] defineLocalArray)
    {
        //-- copy array
        _defineLocalList.clear();
        
        // Rebuilds the define-local list from the array after clearing it.
        for (int i = 0; i < defineLocalArray.length; i++) {
            // Appends each array element in order.
            this._defineLocalList.add(defineLocalArray[i]);
        }
    }

    /**
     * Method setEnsembleThresholdsTable
     * 
     * @param index
     * @param vEnsembleThresholdsTable
     */
    public void setEnsembleThresholdsTable(final int index, final ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._ensembleThresholdsTableList.size())) {
            // A negative index throws before the ensemble thresholds list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the ensemble thresholds table at the position.
        this._ensembleThresholdsTableList.set(index, vEnsembleThresholdsTable);
    }

    /**
     * Method setEnsembleThresholdsTable
     * 
     * @param ensembleThresholdsTableArray
     */
    public void setEnsembleThresholdsTable(final ReportEnsembleThresholdsTableInstanceComplexType[] ensembleThresholdsTableArray)
    {
        //-- copy array
        _ensembleThresholdsTableList.clear();
        
        // Rebuilds the ensemble thresholds list from the array after clearing it.
        for (int i = 0; i < ensembleThresholdsTableArray.length; i++) {
            // Appends each array element in order.
            this._ensembleThresholdsTableList.add(ensembleThresholdsTableArray[i]);
        }
    }

    /**
     * Method setFileResource
     * 
     * @param index
     * @param vFileResource
     */
    public void setFileResource(final int index, final ReportValueComplexType vFileResource)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._fileResourceList.size())) {
            // A negative index throws before the file resource list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the file resource at the position.
        this._fileResourceList.set(index, vFileResource);
    }

    /**
     * Method setFileResource
     * 
     * @param fileResourceArray
     */
    public void setFileResource(final ReportValueComplexType[] fileResourceArray)
    {
        //-- copy array
        _fileResourceList.clear();
        
        // Rebuilds the file resource list from the array after clearing it.
        for (int i = 0; i < fileResourceArray.length; i++) {
            // Appends each array element in order.
            this._fileResourceList.add(fileResourceArray[i]);
        }
    }

    /**
     * Method setHtmlTable
     * 
     * @param index
     * @param vHtmlTable
     */
    public void setHtmlTable(final int index, final ReportTableInstanceComplexType vHtmlTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._htmlTableList.size())) {
            // A negative index throws before the HTML table list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the HTML table at the position.
        this._htmlTableList.set(index, vHtmlTable);
    }

    /**
     * Method setHtmlTable
     * 
     * @param htmlTableArray
     */
    public void setHtmlTable(final ReportTableInstanceComplexType[] htmlTableArray)
    {
        //-- copy array
        _htmlTableList.clear();
        
        // Rebuilds the HTML table list from the array after clearing it.
        for (int i = 0; i < htmlTableArray.length; i++) {
            // Appends each array element in order.
            this._htmlTableList.add(htmlTableArray[i]);
        }
    }

    /**
     * Method setInputVariable
     * 
     * @param index
     * @param vInputVariable
     */
    public void setInputVariable(final int index, final VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._inputVariableList.size())) {
            // A negative index throws before the input variable list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the input variable at the position.
        this._inputVariableList.set(index, vInputVariable);
    }

    /**
     * Method setInputVariable
     * 
     * @param inputVariableArray
     */
    public void setInputVariable(final VariableComplexType[] inputVariableArray)
    {
        //-- copy array
        _inputVariableList.clear();
        
        // Rebuilds the input variable list from the array after clearing it.
        for (int i = 0; i < inputVariableArray.length; i++) {
            // Appends each array element in order.
            this._inputVariableList.add(inputVariableArray[i]);
        }
    }

    /**
     * Method setMaximumStatusTable
     * 
     * @param index
     * @param vMaximumStatusTable
     */
    public void setMaximumStatusTable(final int index, final ReportTableInstanceComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._maximumStatusTableList.size())) {
            // A negative index throws before the maximum status table list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the maximum status table at the position.
        this._maximumStatusTableList.set(index, vMaximumStatusTable);
    }

    /**
     * Method setMaximumStatusTable
     * 
     * @param maximumStatusTableArray
     */
    public void setMaximumStatusTable(final ReportTableInstanceComplexType[] maximumStatusTableArray)
    {
        //-- copy array
        _maximumStatusTableList.clear();
        
        // Rebuilds the maximum status table list from the array after clearing it.
        for (int i = 0; i < maximumStatusTableArray.length; i++) {
            // Appends each array element in order.
            this._maximumStatusTableList.add(maximumStatusTableArray[i]);
        }
    }

    /**
     * Method setMergedPrecipitationTable
     * 
     * @param index
     * @param vMergedPrecipitationTable
     */
    public void setMergedPrecipitationTable(final int index, final ReportTableInstanceComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._mergedPrecipitationTableList.size())) {
            // A negative index throws before the merged precipitation list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the merged precipitation table at the position.
        this._mergedPrecipitationTableList.set(index, vMergedPrecipitationTable);
    }

    /**
     * Method setMergedPrecipitationTable
     * 
     * @param mergedPrecipitationTableArray
     */
    public void setMergedPrecipitationTable(final ReportTableInstanceComplexType[] mergedPrecipitationTableArray)
    {
        //-- copy array
        _mergedPrecipitationTableList.clear();
        
        // Rebuilds the merged precipitation list from the array after clearing it.
        for (int i = 0; i < mergedPrecipitationTableArray.length; i++) {
            // Appends each array element in order.
            this._mergedPrecipitationTableList.add(mergedPrecipitationTableArray[i]);
        }
    }

    /**
     * Sets the value of field 'outputFileName'.
     * 
     * @param outputFileName the value of field 'outputFileName'.
     */
    public void setOutputFileName(final String outputFileName)
    {
        // Stores the reference as given; passing null makes the field read as never set again.
        this._outputFileName = outputFileName;
    }

    /**
     * Sets the value of field 'outputSubDir'.
     * 
     * @param outputSubDir the value of field 'outputSubDir'.
     */
    public void setOutputSubDir(final String outputSubDir)
    {
        // Stores the reference as given, null included.
        this._outputSubDir = outputSubDir;
    }

    /**
     * Method setReportComplexTypeChoice
     * 
     * @param index
     * @param vReportComplexTypeChoice
     */
    public void setReportComplexTypeChoice(final int index, final ReportComplexTypeChoice vReportComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoiceList.size())) {
            // A negative index throws before the first choice list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element of the first choice list at the position.
        this._reportComplexTypeChoiceList.set(index, vReportComplexTypeChoice);
    }

    /**
     * Method setReportComplexTypeChoice
     * 
     * @param reportComplexTypeChoiceArray
     */
    public void setReportComplexTypeChoice(final ReportComplexTypeChoice[] reportComplexTypeChoiceArray)
    {
        //-- copy array
        _reportComplexTypeChoiceList.clear();
        
        // Rebuilds the first choice list from the array after clearing it.
        for (int i = 0; i < reportComplexTypeChoiceArray.length; i++) {
            // Appends each array element in order.
            this._reportComplexTypeChoiceList.add(reportComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method setReportComplexTypeChoice2
     * 
     * @param index
     * @param vReportComplexTypeChoice2
     */
    public void setReportComplexTypeChoice2(final int index, final ReportComplexTypeChoice2 vReportComplexTypeChoice2)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoice2List.size())) {
            // A negative index throws before the second choice list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element of the second choice list at the position.
        this._reportComplexTypeChoice2List.set(index, vReportComplexTypeChoice2);
    }

    /**
     * Method setReportComplexTypeChoice2
     * 
     * @param reportComplexTypeChoice2Array
     */
    public void setReportComplexTypeChoice2(final ReportComplexTypeChoice2[] reportComplexTypeChoice2Array)
    {
        //-- copy array
        _reportComplexTypeChoice2List.clear();
        
        // Rebuilds the second choice list from the array after clearing it.
        for (int i = 0; i < reportComplexTypeChoice2Array.length; i++) {
            // Appends each array element in order.
            this._reportComplexTypeChoice2List.add(reportComplexTypeChoice2Array[i]);
        }
    }

    /**
     * Method setReportComplexTypeChoice3
     * 
     * @param index
     * @param vReportComplexTypeChoice3
     */
    public void setReportComplexTypeChoice3(final int index, final ReportComplexTypeChoice3 vReportComplexTypeChoice3)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._reportComplexTypeChoice3List.size())) {
            // A negative index throws before the third choice list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element of the third choice list at the position.
        this._reportComplexTypeChoice3List.set(index, vReportComplexTypeChoice3);
    }

    /**
     * Method setReportComplexTypeChoice3
     * 
     * @param reportComplexTypeChoice3Array
     */
    public void setReportComplexTypeChoice3(final ReportComplexTypeChoice3[] reportComplexTypeChoice3Array)
    {
        //-- copy array
        _reportComplexTypeChoice3List.clear();
        
        // Rebuilds the third choice list from the array after clearing it.
        for (int i = 0; i < reportComplexTypeChoice3Array.length; i++) {
            // Appends each array element in order.
            this._reportComplexTypeChoice3List.add(reportComplexTypeChoice3Array[i]);
        }
    }

    /**
     * Sets the value of field 'sameAxesScale'.
     * 
     * @param sameAxesScale the value of field 'sameAxesScale'.
     */
    public void setSameAxesScale(final boolean sameAxesScale)
    {
        // Stores the value first; the flag below is raised for false as well as true.
        this._sameAxesScale = sameAxesScale;
        // Marks the option as given: setSameAxesScale(false) leaves the value at its default yet
        // makes hasSameAxesScale() return true.
        this._has_sameAxesScale = true;
    }

    /**
     * Sets the value of field 'scrubFolder'.
     * 
     * @param scrubFolder the value of field 'scrubFolder'.
     */
    public void setScrubFolder(final boolean scrubFolder)
    {
        // Stores the scrub option before raising its flag.
        this._scrubFolder = scrubFolder;
        // Raising the flag for any value is what lets hasScrubFolder tell an explicit false apart
        // from the constructor's default false.
        this._has_scrubFolder = true;
    }

    /**
     * Method setSpatialPlotSnapshots
     * 
     * @param index
     * @param vSpatialPlotSnapshots
     */
    public void setSpatialPlotSnapshots(final int index, final SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._spatialPlotSnapshotsList.size())) {
            // A negative index throws before the snapshots list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the snapshots element at the position.
        this._spatialPlotSnapshotsList.set(index, vSpatialPlotSnapshots);
    }

    /**
     * Method setSpatialPlotSnapshots
     * 
     * @param spatialPlotSnapshotsArray
     */
    public void setSpatialPlotSnapshots(final SpatialPlotSnapshotsComplexType[] spatialPlotSnapshotsArray)
    {
        //-- copy array
        _spatialPlotSnapshotsList.clear();
        
        // Rebuilds the snapshots list from the array after clearing it.
        for (int i = 0; i < spatialPlotSnapshotsArray.length; i++) {
            // Appends each array element in order.
            this._spatialPlotSnapshotsList.add(spatialPlotSnapshotsArray[i]);
        }
    }

    /**
     * Method setStatus
     * 
     * @param index
     * @param vStatus
     */
    public void setStatus(final int index, final ReportQueryListInstanceComplexType vStatus)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._statusList.size())) {
            // A negative index throws before the status list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the status entry at the position.
        this._statusList.set(index, vStatus);
    }

    /**
     * Method setStatus
     * 
     * @param statusArray
     */
    public void setStatus(final ReportQueryListInstanceComplexType[] statusArray)
    {
        //-- copy array
        _statusList.clear();
        
        // Rebuilds the status list from the array after clearing it.
        for (int i = 0; i < statusArray.length; i++) {
            // Appends each array element in order.
            this._statusList.add(statusArray[i]);
        }
    }

    /**
     * Method setStatusShapeFile
     * 
     * @param index
     * @param vStatusShapeFile
     */
    public void setStatusShapeFile(final int index, final StatusShapeFileComplexType vStatusShapeFile)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._statusShapeFileList.size())) {
            // A negative index throws before the status shape file list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the status shape file at the position.
        this._statusShapeFileList.set(index, vStatusShapeFile);
    }

    /**
     * Method setStatusShapeFile
     * 
     * @param statusShapeFileArray
     */
    public void setStatusShapeFile(final StatusShapeFileComplexType[] statusShapeFileArray)
    {
        //-- copy array
        _statusShapeFileList.clear();
        
        // Rebuilds the status shape file list from the array after clearing it.
        for (int i = 0; i < statusShapeFileArray.length; i++) {
            // Appends each array element in order.
            this._statusShapeFileList.add(statusShapeFileArray[i]);
        }
    }

    /**
     * Method setSummary
     * 
     * @param index
     * @param vSummary
     */
    public void setSummary(final int index, final ReportSummaryInstanceComplexType vSummary)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._summaryList.size())) {
            // A negative index throws before the summary list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the summary at the position.
        this._summaryList.set(index, vSummary);
    }

    /**
     * Method setSummary
     * 
     * @param summaryArray
     */
    public void setSummary(final ReportSummaryInstanceComplexType[] summaryArray)
    {
        //-- copy array
        _summaryList.clear();
        
        // Rebuilds the summary list from the array after clearing it.
        for (int i = 0; i < summaryArray.length; i++) {
            // Appends each array element in order.
            this._summaryList.add(summaryArray[i]);
        }
    }

    /**
     * Method setSystemStatusTable
     * 
     * @param index
     * @param vSystemStatusTable
     */
    public void setSystemStatusTable(final int index, final SystemTableQueryInstanceComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._systemStatusTableList.size())) {
            // A negative index throws before the system status list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the system status table at the position.
        this._systemStatusTableList.set(index, vSystemStatusTable);
    }

    /**
     * Method setSystemStatusTable
     * 
     * @param systemStatusTableArray
     */
    public void setSystemStatusTable(final SystemTableQueryInstanceComplexType[] systemStatusTableArray)
    {
        //-- copy array
        _systemStatusTableList.clear();
        
        // Rebuilds the system status list from the array after clearing it.
        for (int i = 0; i < systemStatusTableArray.length; i++) {
            // Appends each array element in order.
            this._systemStatusTableList.add(systemStatusTableArray[i]);
        }
    }

    /**
     * Method setTable
     * 
     * @param index
     * @param vTable
     */
    public void setTable(final int index, final ReportTableInstanceComplexType vTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            // A negative index throws before the plain table list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the plain table at the position.
        this._tableList.set(index, vTable);
    }

    /**
     * Method setTable
     * 
     * @param tableArray
     */
    public void setTable(final ReportTableInstanceComplexType[] tableArray)
    {
        //-- copy array
        _tableList.clear();
        
        // Rebuilds the plain table list from the array after clearing it.
        for (int i = 0; i < tableArray.length; i++) {
            // Appends each array element in order.
            this._tableList.add(tableArray[i]);
        }
    }

    /**
     * Sets the value of field 'template'.
     * 
     * @param template the value of field 'template'.
     */
    public void setTemplate(final String template)
    {
        // Stores the template reference as given, null included.
        this._template = template;
    }

    /**
     * Method setThresholdCrossingCountsTable
     * 
     * @param index
     * @param vThresholdCrossingCountsTable
     */
    public void setThresholdCrossingCountsTable(final int index, final ReportTableInstanceComplexType vThresholdCrossingCountsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._thresholdCrossingCountsTableList.size())) {
            // A negative index throws before the crossing counts list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the crossing counts table at the position.
        this._thresholdCrossingCountsTableList.set(index, vThresholdCrossingCountsTable);
    }

    /**
     * Method setThresholdCrossingCountsTable
     * 
     * @param thresholdCrossingCountsTableArray
     */
    public void setThresholdCrossingCountsTable(final ReportTableInstanceComplexType[] thresholdCrossingCountsTableArray)
    {
        //-- copy array
        _thresholdCrossingCountsTableList.clear();
        
        // Rebuilds the crossing counts list from the array after clearing it.
        for (int i = 0; i < thresholdCrossingCountsTableArray.length; i++) {
            // Appends each array element in order.
            this._thresholdCrossingCountsTableList.add(thresholdCrossingCountsTableArray[i]);
        }
    }

    /**
     * Method setThresholdsCrossingsTable
     * 
     * @param index
     * @param vThresholdsCrossingsTable
     */
    public void setThresholdsCrossingsTable(final int index, final ReportTableInstanceComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._thresholdsCrossingsTableList.size())) {
            // A negative index throws before the thresholds crossings list changes.
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the thresholds crossings table at the position.
        this._thresholdsCrossingsTableList.set(index, vThresholdsCrossingsTable);
    }

    /**
     * Method setThresholdsCrossingsTable
     * 
     * @param thresholdsCrossingsTableArray
     */
    public void setThresholdsCrossingsTable(final ReportTableInstanceComplexType[] thresholdsCrossingsTableArray)
    {
        //-- copy array
        _thresholdsCrossingsTableList.clear();
        
        // Rebuilds the thresholds crossings list from the array after clearing it.
        for (int i = 0; i < thresholdsCrossingsTableArray.length; i++) {
            // Appends each array element in order.
            this._thresholdsCrossingsTableList.add(thresholdsCrossingsTableArray[i]);
        }
    }

    /**
     * Method unmarshalReportComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportComplexType unmarshalReportComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: Castor's Unmarshaller builds a new instance of this class from the
        // reader's XML, and the cast is needed because it returns Object; malformed or invalid
        // input surfaces as MarshalException or ValidationException instead of a partly filled
        // object.
        return (nl.ixvodex.fews.castor.ReportComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator on every call, so no state is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Returns normally when the object passes and throws ValidationException otherwise, which
        // isValid turns into false.
        validator.validate(this);
    }

}
