package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ReportsDeclarationsComplexType.
 */
public class ReportsDeclarationsComplexType implements java.io.Serializable {
    private boolean _has_sendToLocalFileSystem;
    private boolean _sendToLocalFileSystem;



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ArrayList _defineGlobalList;

    /**
     * Each list field below is a raw ArrayList. It holds only the element type of its own typed
     * add and set methods, and the typed getters cast on that basis.
     */
    private ArrayList _chartFormatList;

    private ArrayList _summaryFormatList;

    private ArrayList _tableFormatList;

    private ArrayList _htmlTableFormatList;

    private ArrayList _rowPerLocationHtmlTableFormatList;

    private ArrayList _rowPerLocationCsvTableFormatList;

    private ArrayList _rowPerEventTimeHtmlTableFormatList;

    private ArrayList _thresholdsCrossingsTableList;

    private ArrayList _thresholdCrossingCountsTableFormatList;

    private ArrayList _flagCountsTableFormatList;

    private ArrayList _flagSourceCountsTableFormatList;

    private ArrayList _ratingCurveTableFormatList;

    private ArrayList _ensembleThresholdsTableList;

    private ArrayList _maximumStatusTableList;

    private ArrayList _mergedPrecipitationTableList;

    private ArrayList _modifierSummariesTableFormatList;

    private ArrayList _forecastPerformanceTableFormatList;

    private ArrayList _forecastStatisticsTableFormatList;

    private ArrayList _statusFormatList;

    private ArrayList _systemStatusTableList;

    private ArrayList _floodScenarioFormatList;

    private ArrayList _dateFormatList;

    private ArrayList _numberFormatList;

    /**
     * The field starts as the "user" value, and the constructor sets the same value again through
     * setUnits. Unless setUnits is later called, getUnits returns "user" and never null.
     */
    private UnitSystemEnumStringType _units = UnitSystemEnumStringType.valueOf("user");

    private java.lang.String _generatePdf;

    private java.lang.String _generatePdfCommandLineOptions;

    private GenerateImage _generateImage;

    private java.lang.String _templateDir;

    private java.lang.String _reportsRootDir;

    private java.lang.String _reportsRootSubDir;

    private ReportsDeclarationsComplexTypeChoice _reportsDeclarationsComplexTypeChoice;

    private TimeZoneComplexType _timeZone;

    private LocaleComplexType _locale;

    private ArrayList _inputVariableList;

    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class members.
     * Adding, removing or renaming a field changes it, and data serialized before such a change no
     * longer reads back.
     */
    private ReportsDeclarationsComplexTypeChoice2 _reportsDeclarationsComplexTypeChoice2;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexType() {
        // Every list is created here, so the count, array and enumerate methods work on a new
        // object without null checks. The single-valued fields other than units stay null until
        // set.
        super();
        _defineGlobalList = new ArrayList();
        _chartFormatList = new ArrayList();
        _summaryFormatList = new ArrayList();
        _tableFormatList = new ArrayList();
        _htmlTableFormatList = new ArrayList();
        _rowPerLocationHtmlTableFormatList = new ArrayList();
        _rowPerLocationCsvTableFormatList = new ArrayList();
        _rowPerEventTimeHtmlTableFormatList = new ArrayList();
        _thresholdsCrossingsTableList = new ArrayList();
        _thresholdCrossingCountsTableFormatList = new ArrayList();
        _flagCountsTableFormatList = new ArrayList();
        _flagSourceCountsTableFormatList = new ArrayList();
        _ratingCurveTableFormatList = new ArrayList();
        _ensembleThresholdsTableList = new ArrayList();
        _maximumStatusTableList = new ArrayList();
        _mergedPrecipitationTableList = new ArrayList();
        _modifierSummariesTableFormatList = new ArrayList();
        _forecastPerformanceTableFormatList = new ArrayList();
        _forecastStatisticsTableFormatList = new ArrayList();
        _statusFormatList = new ArrayList();
        _systemStatusTableList = new ArrayList();
        _floodScenarioFormatList = new ArrayList();
        _dateFormatList = new ArrayList();
        _numberFormatList = new ArrayList();
        // setUnits can be overridden, so in a subclass the override runs here, before that
        // subclass's own field initializers have run. The value stored is the same "user" value
        // the declaration already gave.
        setUnits(UnitSystemEnumStringType.valueOf("user"));
        _inputVariableList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vChartFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChartFormat(ChartFormatComplexType vChartFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the chart format list. Null and repeated elements are both
        // accepted, and the order of adds is the order the getters return.
        _chartFormatList.add(vChartFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vChartFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChartFormat(int index, ChartFormatComplexType vChartFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts the later ones up by one. An index
        // equal to the size appends, and ArrayList throws IndexOutOfBoundsException outside 0 to
        // size. Example: [a, b, c] with add(1, x) gives [a, x, b, c].
        _chartFormatList.add(index, vChartFormat);
    }

    /**
     * 
     * 
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateFormat(ReportDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the date format list. Null and duplicates are kept as given.
        _dateFormatList.add(vDateFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDateFormat(int index, ReportDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the date formats at index and after up by one. index may run from 0 to size, and
        // size appends.
        _dateFormatList.add(index, vDateFormat);
    }

    /**
     * 
     * 
     * @param vDefineGlobal
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefineGlobal(ReportValueComplexType vDefineGlobal)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the define global list. This list and the number format list share the
        // element type ReportValueComplexType but are kept apart, so adding here leaves that list
        // unchanged.
        _defineGlobalList.add(vDefineGlobal);
    }

    /**
     * 
     * 
     * @param index
     * @param vDefineGlobal
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefineGlobal(int index, ReportValueComplexType vDefineGlobal)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the later globals up. An index equal to the size appends.
        _defineGlobalList.add(index, vDefineGlobal);
    }

    /**
     * 
     * 
     * @param vEnsembleThresholdsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnsembleThresholdsTable(ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the ensemble thresholds table list. Duplicates and null are accepted.
        _ensembleThresholdsTableList.add(vEnsembleThresholdsTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vEnsembleThresholdsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnsembleThresholdsTable(int index, ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the tables at index and after up by one. 0 to size is accepted, and size appends.
        _ensembleThresholdsTableList.add(index, vEnsembleThresholdsTable);
    }

    /**
     * 
     * 
     * @param vFlagCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagCountsTableFormat(ReportFlagCountsTableFormatComplexType vFlagCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the flag counts table format list. Null and duplicates are kept.
        _flagCountsTableFormatList.add(vFlagCountsTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vFlagCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagCountsTableFormat(int index, ReportFlagCountsTableFormatComplexType vFlagCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later formats up one place.
        _flagCountsTableFormatList.add(index, vFlagCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vFlagSourceCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagSourceCountsTableFormat(ReportFlagSourceCountsTableFormatComplexType vFlagSourceCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the flag source counts table format list. Null and duplicates are accepted.
        _flagSourceCountsTableFormatList.add(vFlagSourceCountsTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vFlagSourceCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagSourceCountsTableFormat(int index, ReportFlagSourceCountsTableFormatComplexType vFlagSourceCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later entries up by one. An index equal to the size appends.
        _flagSourceCountsTableFormatList.add(index, vFlagSourceCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vFloodScenarioFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFloodScenarioFormat(FloodScenarioFormatComplexType vFloodScenarioFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the flood scenario format list. Order of adds is kept.
        _floodScenarioFormatList.add(vFloodScenarioFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vFloodScenarioFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFloodScenarioFormat(int index, FloodScenarioFormatComplexType vFloodScenarioFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the following formats up.
        _floodScenarioFormatList.add(index, vFloodScenarioFormat);
    }

    /**
     * 
     * 
     * @param vForecastPerformanceTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastPerformanceTableFormat(ForecastPerformanceTableFormatComplexType vForecastPerformanceTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the forecast performance table format list. Null and duplicates are kept.
        _forecastPerformanceTableFormatList.add(vForecastPerformanceTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vForecastPerformanceTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastPerformanceTableFormat(int index, ForecastPerformanceTableFormatComplexType vForecastPerformanceTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index. 0 to size is allowed, and size appends.
        _forecastPerformanceTableFormatList.add(index, vForecastPerformanceTableFormat);
    }

    /**
     * 
     * 
     * @param vForecastStatisticsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastStatisticsTableFormat(ForecastStatisticsTableFormatComplexType vForecastStatisticsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the forecast statistics table format list. Null and duplicates are accepted.
        _forecastStatisticsTableFormatList.add(vForecastStatisticsTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vForecastStatisticsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastStatisticsTableFormat(int index, ForecastStatisticsTableFormatComplexType vForecastStatisticsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. index equal to size appends.
        _forecastStatisticsTableFormatList.add(index, vForecastStatisticsTableFormat);
    }

    /**
     * 
     * 
     * @param vHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHtmlTableFormat(ReportHtmlTableFormatComplexType vHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the HTML table format list. Order of adds is kept.
        _htmlTableFormatList.add(vHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHtmlTableFormat(int index, ReportHtmlTableFormatComplexType vHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later formats up one.
        _htmlTableFormatList.add(index, vHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the input variable list. Null and duplicates are kept.
        _inputVariableList.add(vInputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(int index, VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the following variables up.
        _inputVariableList.add(index, vInputVariable);
    }

    /**
     * 
     * 
     * @param vMaximumStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMaximumStatusTable(ReportMaximumStatusTableComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the maximum status table list. Null and duplicates are accepted.
        _maximumStatusTableList.add(vMaximumStatusTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vMaximumStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMaximumStatusTable(int index, ReportMaximumStatusTableComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later tables up by one. 0 to size is allowed.
        _maximumStatusTableList.add(index, vMaximumStatusTable);
    }

    /**
     * 
     * 
     * @param vMergedPrecipitationTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMergedPrecipitationTable(ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the merged precipitation table list. Order of adds is kept.
        _mergedPrecipitationTableList.add(vMergedPrecipitationTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vMergedPrecipitationTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMergedPrecipitationTable(int index, ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later tables up.
        _mergedPrecipitationTableList.add(index, vMergedPrecipitationTable);
    }

    /**
     * 
     * 
     * @param vModifierSummariesTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifierSummariesTableFormat(ReportModifierSummariesTableFormatComplexType vModifierSummariesTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the modifier summaries table format list. Null and duplicates are kept.
        _modifierSummariesTableFormatList.add(vModifierSummariesTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vModifierSummariesTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifierSummariesTableFormat(int index, ReportModifierSummariesTableFormatComplexType vModifierSummariesTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. index equal to size appends.
        _modifierSummariesTableFormatList.add(index, vModifierSummariesTableFormat);
    }

    /**
     * 
     * 
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNumberFormat(ReportValueComplexType vNumberFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the number format list. It shares its element type with the define global
        // list, but the two lists are separate.
        _numberFormatList.add(vNumberFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNumberFormat(int index, ReportValueComplexType vNumberFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later number formats up.
        _numberFormatList.add(index, vNumberFormat);
    }

    /**
     * 
     * 
     * @param vRatingCurveTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveTableFormat(ReportRatingCurveTableFormatComplexType vRatingCurveTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the rating curve table format list. Null and duplicates are accepted.
        _ratingCurveTableFormatList.add(vRatingCurveTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vRatingCurveTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveTableFormat(int index, ReportRatingCurveTableFormatComplexType vRatingCurveTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. 0 to size is allowed.
        _ratingCurveTableFormatList.add(index, vRatingCurveTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerEventTimeHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerEventTimeHtmlTableFormat(RowPerEventTimeHtmlTableComplexType vRowPerEventTimeHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the row-per-event-time HTML table format list. Order of adds is kept.
        _rowPerEventTimeHtmlTableFormatList.add(vRowPerEventTimeHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerEventTimeHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerEventTimeHtmlTableFormat(int index, RowPerEventTimeHtmlTableComplexType vRowPerEventTimeHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the following formats up.
        _rowPerEventTimeHtmlTableFormatList.add(index, vRowPerEventTimeHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerLocationCsvTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerLocationCsvTableFormat(RowPerLocationCsvTableComplexType vRowPerLocationCsvTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the row-per-location CSV table format list. Null and duplicates are kept.
        _rowPerLocationCsvTableFormatList.add(vRowPerLocationCsvTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerLocationCsvTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerLocationCsvTableFormat(int index, RowPerLocationCsvTableComplexType vRowPerLocationCsvTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. index equal to size appends.
        _rowPerLocationCsvTableFormatList.add(index, vRowPerLocationCsvTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerLocationHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerLocationHtmlTableFormat(RowPerLocationHtmlTableComplexType vRowPerLocationHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the row-per-location HTML table format list. Order of adds is kept.
        _rowPerLocationHtmlTableFormatList.add(vRowPerLocationHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerLocationHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerLocationHtmlTableFormat(int index, RowPerLocationHtmlTableComplexType vRowPerLocationHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later formats up.
        _rowPerLocationHtmlTableFormatList.add(index, vRowPerLocationHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vStatusFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStatusFormat(ReportQueryListFormatComplexType vStatusFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the status format list. Null and duplicates are accepted.
        _statusFormatList.add(vStatusFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vStatusFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStatusFormat(int index, ReportQueryListFormatComplexType vStatusFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. 0 to size is allowed.
        _statusFormatList.add(index, vStatusFormat);
    }

    /**
     * 
     * 
     * @param vSummaryFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSummaryFormat(ReportSummaryFormatComplexType vSummaryFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the summary format list. Order of adds is kept.
        _summaryFormatList.add(vSummaryFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vSummaryFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSummaryFormat(int index, ReportSummaryFormatComplexType vSummaryFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the following formats up.
        _summaryFormatList.add(index, vSummaryFormat);
    }

    /**
     * 
     * 
     * @param vSystemStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSystemStatusTable(SystemStatusTableComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the system status table list. Null and duplicates are kept.
        _systemStatusTableList.add(vSystemStatusTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSystemStatusTable(int index, SystemStatusTableComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later tables up by one. index equal to size appends.
        _systemStatusTableList.add(index, vSystemStatusTable);
    }

    /**
     * 
     * 
     * @param vTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableFormat(ReportTableFormatComplexType vTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the table format list. Null and duplicates are accepted.
        _tableFormatList.add(vTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableFormat(int index, ReportTableFormatComplexType vTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and moves the later formats up.
        _tableFormatList.add(index, vTableFormat);
    }

    /**
     * 
     * 
     * @param vThresholdCrossingCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdCrossingCountsTableFormat(ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the threshold crossing counts table format list. Order of adds is kept.
        _thresholdCrossingCountsTableFormatList.add(vThresholdCrossingCountsTableFormat);
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdCrossingCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdCrossingCountsTableFormat(int index, ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        // Shifts the later formats up by one. 0 to size is allowed.
        _thresholdCrossingCountsTableFormatList.add(index, vThresholdCrossingCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vThresholdsCrossingsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdsCrossingsTable(ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the thresholds crossings table list. Null and duplicates are kept.
        _thresholdsCrossingsTableList.add(vThresholdsCrossingsTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdsCrossingsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdsCrossingsTable(int index, ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts the following tables up.
        _thresholdsCrossingsTableList.add(index, vThresholdsCrossingsTable);
    }

    public void clearChartFormat() {
        // Empties the list but keeps the same list object, so the count drops to zero and the next
        // add lands at index 0.
        _chartFormatList.clear();
    }

    public void clearDateFormat() {
        // Empties the date format list. An enumeration still open over it throws on its next
        // element.
        _dateFormatList.clear();
    }

    public void clearDefineGlobal() {
        // Empties only the define global list. The number format list, which has the same element
        // type, is untouched.
        _defineGlobalList.clear();
    }

    public void clearEnsembleThresholdsTable() {
        // Empties the ensemble thresholds table list.
        _ensembleThresholdsTableList.clear();
    }

    public void clearFlagCountsTableFormat() {
        // Empties the flag counts table format list.
        _flagCountsTableFormatList.clear();
    }

    public void clearFlagSourceCountsTableFormat() {
        // Empties the flag source counts table format list.
        _flagSourceCountsTableFormatList.clear();
    }

    public void clearFloodScenarioFormat() {
        // Empties the flood scenario format list.
        _floodScenarioFormatList.clear();
    }

    public void clearForecastPerformanceTableFormat() {
        // Empties the forecast performance table format list.
        _forecastPerformanceTableFormatList.clear();
    }

    public void clearForecastStatisticsTableFormat() {
        // Empties the forecast statistics table format list.
        _forecastStatisticsTableFormatList.clear();
    }

    public void clearHtmlTableFormat() {
        // Empties the HTML table format list.
        _htmlTableFormatList.clear();
    }

    public void clearInputVariable() {
        // Empties the input variable list.
        _inputVariableList.clear();
    }

    public void clearMaximumStatusTable() {
        // Empties the maximum status table list.
        _maximumStatusTableList.clear();
    }

    public void clearMergedPrecipitationTable() {
        // Empties the merged precipitation table list.
        _mergedPrecipitationTableList.clear();
    }

    public void clearModifierSummariesTableFormat() {
        // Empties the modifier summaries table format list.
        _modifierSummariesTableFormatList.clear();
    }

    public void clearNumberFormat() {
        // Empties only the number format list. The define global list is untouched.
        _numberFormatList.clear();
    }

    public void clearRatingCurveTableFormat() {
        // Empties the rating curve table format list.
        _ratingCurveTableFormatList.clear();
    }

    public void clearRowPerEventTimeHtmlTableFormat() {
        // Empties the row-per-event-time HTML table format list.
        _rowPerEventTimeHtmlTableFormatList.clear();
    }

    public void clearRowPerLocationCsvTableFormat() {
        // Empties the row-per-location CSV table format list.
        _rowPerLocationCsvTableFormatList.clear();
    }

    public void clearRowPerLocationHtmlTableFormat() {
        // Empties the row-per-location HTML table format list.
        _rowPerLocationHtmlTableFormatList.clear();
    }

    public void clearStatusFormat() {
        // Empties the status format list.
        _statusFormatList.clear();
    }

    public void clearSummaryFormat() {
        // Empties the summary format list.
        _summaryFormatList.clear();
    }

    public void clearSystemStatusTable() {
        // Empties the system status table list.
        _systemStatusTableList.clear();
    }

    public void clearTableFormat() {
        // Empties the table format list.
        _tableFormatList.clear();
    }

    public void clearThresholdCrossingCountsTableFormat() {
        // Empties the threshold crossing counts table format list.
        _thresholdCrossingCountsTableFormatList.clear();
    }

    public void clearThresholdsCrossingsTable() {
        // Empties the thresholds crossings table list.
        _thresholdsCrossingsTableList.clear();
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateChartFormat() {
        // Walks the live list, not a copy. Adding, removing or clearing chart formats before the
        // enumeration ends makes ArrayList's fail-fast iterator throw
        // ConcurrentModificationException on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_chartFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateDateFormat() {
        // Iterates the live date format list. Changing the list before the end makes the next
        // element throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateDefineGlobal() {
        // Walks the live define global list. Modifying it before the end makes the next element
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_defineGlobalList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateEnsembleThresholdsTable() {
        // Enumerates the live list. A change before the end throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_ensembleThresholdsTableList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateFlagCountsTableFormat() {
        // Live enumeration, so changes made during it throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_flagCountsTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateFlagSourceCountsTableFormat() {
        // Enumerates the live list, so modifying it mid-way throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_flagSourceCountsTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateFloodScenarioFormat() {
        // Live enumeration, so changes before the end throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_floodScenarioFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateForecastPerformanceTableFormat() {
        // Walks the live list. Modifying it mid-way throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_forecastPerformanceTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateForecastStatisticsTableFormat() {
        // Live enumeration, so changes during it throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_forecastStatisticsTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateHtmlTableFormat() {
        // Enumerates the live list, so a change before the end throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_htmlTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateInputVariable() {
        // Live enumeration, so modifying the list mid-way throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateMaximumStatusTable() {
        // Walks the live list, so changes before the end throw on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_maximumStatusTableList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateMergedPrecipitationTable() {
        // Live enumeration, so modifying during it throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_mergedPrecipitationTableList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateModifierSummariesTableFormat() {
        // Enumerates the live list, so a change before the end throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_modifierSummariesTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateNumberFormat() {
        // Live enumeration, so modifying the list during it throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_numberFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateRatingCurveTableFormat() {
        // Walks the live list, so changes before the end throw on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_ratingCurveTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateRowPerEventTimeHtmlTableFormat() {
        // Live enumeration, so modifying mid-way throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_rowPerEventTimeHtmlTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateRowPerLocationCsvTableFormat() {
        // Enumerates the live list, so changes before the end throw on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_rowPerLocationCsvTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateRowPerLocationHtmlTableFormat() {
        // Live enumeration, so modifying during it throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_rowPerLocationHtmlTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateStatusFormat() {
        // Walks the live list, so a change before the end throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_statusFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateSummaryFormat() {
        // Live enumeration, so modifying mid-way throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_summaryFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateSystemStatusTable() {
        // Enumerates the live list, so changes before the end throw on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_systemStatusTableList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateTableFormat() {
        // Live enumeration, so modifying during it throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_tableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateThresholdCrossingCountsTableFormat() {
        // Walks the live list, so a change before the end throws on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdCrossingCountsTableFormatList.iterator());
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public Enumeration enumerateThresholdsCrossingsTable() {
        // Live enumeration, so modifying mid-way throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdsCrossingsTableList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ChartFormatComplexType
     */
    public ChartFormatComplexType getChartFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _chartFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast cannot fail, because this list is filled only through the typed add and set
        // methods of this class.
        return (ChartFormatComplexType) _chartFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ChartFormatComplexType
     */
    public ChartFormatComplexType[] getChartFormat() {
        // Builds a new array sized to the list on each call, so an empty list yields a zero-length
        // array and never null. The array can be changed freely, but its elements are the same
        // objects the list holds.
        int size = _chartFormatList.size();
        ChartFormatComplexType[] mArray = new ChartFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartFormatComplexType) _chartFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getChartFormatCount() {
        // Zero on a new object, because the constructor creates every list empty.
        return _chartFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportDateFormatComplexType
     */
    public ReportDateFormatComplexType getDateFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill this list.
        return (ReportDateFormatComplexType) _dateFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportDateFormatComplexType
     */
    public ReportDateFormatComplexType[] getDateFormat() {
        // New array per call, zero-length when the list is empty. The elements are shared with the
        // list.
        int size = _dateFormatList.size();
        ReportDateFormatComplexType[] mArray = new ReportDateFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportDateFormatComplexType) _dateFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getDateFormatCount() {
        return _dateFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportValueComplexType
     */
    public ReportValueComplexType getDefineGlobal(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _defineGlobalList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because this list is filled only through typed methods.
        return (ReportValueComplexType) _defineGlobalList.get(index);
    }

    /**
     * 
     * 
     * @return ReportValueComplexType
     */
    public ReportValueComplexType[] getDefineGlobal() {
        // Fresh copy per call, zero-length when empty. The entries are the same objects as in the
        // list.
        int size = _defineGlobalList.size();
        ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) _defineGlobalList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getDefineGlobalCount() {
        return _defineGlobalList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportEnsembleThresholdsTableComplexType
     */
    public ReportEnsembleThresholdsTableComplexType getEnsembleThresholdsTable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast is safe because only typed methods add here.
        return (ReportEnsembleThresholdsTableComplexType) _ensembleThresholdsTableList.get(index);
    }

    /**
     * 
     * 
     * @return ReportEnsembleThresholdsTableComplexType
     */
    public ReportEnsembleThresholdsTableComplexType[] getEnsembleThresholdsTable() {
        // Returns a new array, zero-length for an empty list, holding the list's own objects.
        int size = _ensembleThresholdsTableList.size();
        ReportEnsembleThresholdsTableComplexType[] mArray = new ReportEnsembleThresholdsTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportEnsembleThresholdsTableComplexType) _ensembleThresholdsTableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getEnsembleThresholdsTableCount() {
        return _ensembleThresholdsTableList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportFlagCountsTableFormatComplexType
     */
    public ReportFlagCountsTableFormatComplexType getFlagCountsTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _flagCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because the list is filled only through typed methods.
        return (ReportFlagCountsTableFormatComplexType) _flagCountsTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportFlagCountsTableFormatComplexType
     */
    public ReportFlagCountsTableFormatComplexType[] getFlagCountsTableFormat() {
        // New array per call, never null, with the elements shared.
        int size = _flagCountsTableFormatList.size();
        ReportFlagCountsTableFormatComplexType[] mArray = new ReportFlagCountsTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportFlagCountsTableFormatComplexType) _flagCountsTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getFlagCountsTableFormatCount() {
        return _flagCountsTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportFlagSourceCountsTableFormatComplexType
     */
    public ReportFlagSourceCountsTableFormatComplexType getFlagSourceCountsTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _flagSourceCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ReportFlagSourceCountsTableFormatComplexType) _flagSourceCountsTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportFlagSourceCountsTableFormatComplexType
     */
    public ReportFlagSourceCountsTableFormatComplexType[] getFlagSourceCountsTableFormat() {
        // Fresh array sized to the list, zero-length when empty.
        int size = _flagSourceCountsTableFormatList.size();
        ReportFlagSourceCountsTableFormatComplexType[] mArray = new ReportFlagSourceCountsTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportFlagSourceCountsTableFormatComplexType) _flagSourceCountsTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getFlagSourceCountsTableFormatCount() {
        return _flagSourceCountsTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return FloodScenarioFormatComplexType
     */
    public FloodScenarioFormatComplexType getFloodScenarioFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _floodScenarioFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast because only typed methods fill the list.
        return (FloodScenarioFormatComplexType) _floodScenarioFormatList.get(index);
    }

    /**
     * 
     * 
     * @return FloodScenarioFormatComplexType
     */
    public FloodScenarioFormatComplexType[] getFloodScenarioFormat() {
        // New array each call with shared elements. Empty list gives zero length.
        int size = _floodScenarioFormatList.size();
        FloodScenarioFormatComplexType[] mArray = new FloodScenarioFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FloodScenarioFormatComplexType) _floodScenarioFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getFloodScenarioFormatCount() {
        return _floodScenarioFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ForecastPerformanceTableFormatComplexType
     */
    public ForecastPerformanceTableFormatComplexType getForecastPerformanceTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastPerformanceTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because the list is filled only through typed methods.
        return (ForecastPerformanceTableFormatComplexType) _forecastPerformanceTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ForecastPerformanceTableFormatComplexType
     */
    public ForecastPerformanceTableFormatComplexType[] getForecastPerformanceTableFormat() {
        // Copy of the list, zero-length when empty, with the elements shared.
        int size = _forecastPerformanceTableFormatList.size();
        ForecastPerformanceTableFormatComplexType[] mArray = new ForecastPerformanceTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ForecastPerformanceTableFormatComplexType) _forecastPerformanceTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getForecastPerformanceTableFormatCount() {
        return _forecastPerformanceTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ForecastStatisticsTableFormatComplexType
     */
    public ForecastStatisticsTableFormatComplexType getForecastStatisticsTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastStatisticsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ForecastStatisticsTableFormatComplexType) _forecastStatisticsTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ForecastStatisticsTableFormatComplexType
     */
    public ForecastStatisticsTableFormatComplexType[] getForecastStatisticsTableFormat() {
        // New array per call, never null.
        int size = _forecastStatisticsTableFormatList.size();
        ForecastStatisticsTableFormatComplexType[] mArray = new ForecastStatisticsTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ForecastStatisticsTableFormatComplexType) _forecastStatisticsTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getForecastStatisticsTableFormatCount() {
        return _forecastStatisticsTableFormatList.size();
    }

    /**
     * Returns the value of field 'generateImage'.
     * 
     * @return GenerateImage
     * @return the value of field 'generateImage'.
     */
    public GenerateImage getGenerateImage() {
        // Null until setGenerateImage is called, because the constructor leaves it unset.
        return this._generateImage;
    }

    /**
     * Returns the value of field 'generatePdf'.
     * 
     * @return String
     * @return the value of field 'generatePdf'.
     */
    public java.lang.String getGeneratePdf() {
        // Null until set. The constructor gives no default.
        return this._generatePdf;
    }

    /**
     * Returns the value of field 'generatePdfCommandLineOptions'.
     * 
     * @return String
     * @return the value of field 'generatePdfCommandLineOptions'.
     */
    public java.lang.String getGeneratePdfCommandLineOptions() {
        // Null until set. This is independent of the generatePdf field.
        return this._generatePdfCommandLineOptions;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportHtmlTableFormatComplexType
     */
    public ReportHtmlTableFormatComplexType getHtmlTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _htmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (ReportHtmlTableFormatComplexType) _htmlTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportHtmlTableFormatComplexType
     */
    public ReportHtmlTableFormatComplexType[] getHtmlTableFormat() {
        // Fresh array, zero-length when empty, with the list's own objects.
        int size = _htmlTableFormatList.size();
        ReportHtmlTableFormatComplexType[] mArray = new ReportHtmlTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportHtmlTableFormatComplexType) _htmlTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getHtmlTableFormatCount() {
        return _htmlTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return VariableComplexType
     */
    public VariableComplexType getInputVariable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill this list.
        return (VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * 
     * 
     * @return VariableComplexType
     */
    public VariableComplexType[] getInputVariable() {
        // New array per call with shared elements, zero-length when empty.
        int size = _inputVariableList.size();
        VariableComplexType[] mArray = new VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getInputVariableCount() {
        return _inputVariableList.size();
    }

    /**
     * Returns the value of field 'locale'.
     * 
     * @return LocaleComplexType
     * @return the value of field 'locale'.
     */
    public LocaleComplexType getLocale() {
        // Null until setLocale is called.
        return this._locale;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportMaximumStatusTableComplexType
     */
    public ReportMaximumStatusTableComplexType getMaximumStatusTable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _maximumStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ReportMaximumStatusTableComplexType) _maximumStatusTableList.get(index);
    }

    /**
     * 
     * 
     * @return ReportMaximumStatusTableComplexType
     */
    public ReportMaximumStatusTableComplexType[] getMaximumStatusTable() {
        // Fresh copy per call, never null.
        int size = _maximumStatusTableList.size();
        ReportMaximumStatusTableComplexType[] mArray = new ReportMaximumStatusTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportMaximumStatusTableComplexType) _maximumStatusTableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getMaximumStatusTableCount() {
        return _maximumStatusTableList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportMergedPrecipitationTableComplexType
     */
    public ReportMergedPrecipitationTableComplexType getMergedPrecipitationTable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (ReportMergedPrecipitationTableComplexType) _mergedPrecipitationTableList.get(index);
    }

    /**
     * 
     * 
     * @return ReportMergedPrecipitationTableComplexType
     */
    public ReportMergedPrecipitationTableComplexType[] getMergedPrecipitationTable() {
        // New array, zero-length for an empty list, with the elements shared.
        int size = _mergedPrecipitationTableList.size();
        ReportMergedPrecipitationTableComplexType[] mArray = new ReportMergedPrecipitationTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportMergedPrecipitationTableComplexType) _mergedPrecipitationTableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getMergedPrecipitationTableCount() {
        return _mergedPrecipitationTableList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportModifierSummariesTableFormatComplexType
     */
    public ReportModifierSummariesTableFormatComplexType getModifierSummariesTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _modifierSummariesTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill the list.
        return (ReportModifierSummariesTableFormatComplexType) _modifierSummariesTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportModifierSummariesTableFormatComplexType
     */
    public ReportModifierSummariesTableFormatComplexType[] getModifierSummariesTableFormat() {
        // Fresh array per call, never null.
        int size = _modifierSummariesTableFormatList.size();
        ReportModifierSummariesTableFormatComplexType[] mArray = new ReportModifierSummariesTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportModifierSummariesTableFormatComplexType) _modifierSummariesTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getModifierSummariesTableFormatCount() {
        return _modifierSummariesTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportValueComplexType
     */
    public ReportValueComplexType getNumberFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ReportValueComplexType) _numberFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportValueComplexType
     */
    public ReportValueComplexType[] getNumberFormat() {
        // New array per call with shared elements, zero-length when empty.
        int size = _numberFormatList.size();
        ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) _numberFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getNumberFormatCount() {
        return _numberFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportRatingCurveTableFormatComplexType
     */
    public ReportRatingCurveTableFormatComplexType getRatingCurveTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurveTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (ReportRatingCurveTableFormatComplexType) _ratingCurveTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportRatingCurveTableFormatComplexType
     */
    public ReportRatingCurveTableFormatComplexType[] getRatingCurveTableFormat() {
        // Fresh copy, zero-length when empty.
        int size = _ratingCurveTableFormatList.size();
        ReportRatingCurveTableFormatComplexType[] mArray = new ReportRatingCurveTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportRatingCurveTableFormatComplexType) _ratingCurveTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getRatingCurveTableFormatCount() {
        return _ratingCurveTableFormatList.size();
    }

    /**
     * Returns the value of field
     * 'reportsDeclarationsComplexTypeChoice'.
     * 
     * @return ReportsDeclarationsComplexTypeChoice
     * @return the value of field
     * 'reportsDeclarationsComplexTypeChoice'.
     */
    public ReportsDeclarationsComplexTypeChoice getReportsDeclarationsComplexTypeChoice() {
        // Null until set. The constructor leaves this choice unset.
        return this._reportsDeclarationsComplexTypeChoice;
    }

    /**
     * Returns the value of field 'reportsDeclarationsComplexTypeChoice2'.
     * 
     * @return ReportsDeclarationsComplexTypeChoice2
     * @return the value of field 'reportsDeclarationsComplexTypeChoice2'.
     */
    public ReportsDeclarationsComplexTypeChoice2 getReportsDeclarationsComplexTypeChoice2(
    ) {
        // Null until set. It is held apart from the first choice field.
        return this._reportsDeclarationsComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'reportsRootDir'.
     * 
     * @return String
     * @return the value of field 'reportsRootDir'.
     */
    public java.lang.String getReportsRootDir() {
        // Null until set. No default directory is supplied here.
        return this._reportsRootDir;
    }

    /**
     * Returns the value of field 'reportsRootSubDir'.
     * 
     * @return String
     * @return the value of field 'reportsRootSubDir'.
     */
    public java.lang.String getReportsRootSubDir() {
        // Null until set. It is stored separately from the reportsRootDir field.
        return this._reportsRootSubDir;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return RowPerEventTimeHtmlTableComplexType
     */
    public RowPerEventTimeHtmlTableComplexType getRowPerEventTimeHtmlTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerEventTimeHtmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill this list.
        return (RowPerEventTimeHtmlTableComplexType) _rowPerEventTimeHtmlTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return RowPerEventTimeHtmlTableComplexType
     */
    public RowPerEventTimeHtmlTableComplexType[] getRowPerEventTimeHtmlTableFormat() {
        // New array per call, never null, with the elements shared.
        int size = _rowPerEventTimeHtmlTableFormatList.size();
        RowPerEventTimeHtmlTableComplexType[] mArray = new RowPerEventTimeHtmlTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RowPerEventTimeHtmlTableComplexType) _rowPerEventTimeHtmlTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getRowPerEventTimeHtmlTableFormatCount() {
        return _rowPerEventTimeHtmlTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return RowPerLocationCsvTableComplexType
     */
    public RowPerLocationCsvTableComplexType getRowPerLocationCsvTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerLocationCsvTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (RowPerLocationCsvTableComplexType) _rowPerLocationCsvTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return RowPerLocationCsvTableComplexType
     */
    public RowPerLocationCsvTableComplexType[] getRowPerLocationCsvTableFormat() {
        // Fresh array, zero-length for an empty list.
        int size = _rowPerLocationCsvTableFormatList.size();
        RowPerLocationCsvTableComplexType[] mArray = new RowPerLocationCsvTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RowPerLocationCsvTableComplexType) _rowPerLocationCsvTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getRowPerLocationCsvTableFormatCount() {
        return _rowPerLocationCsvTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return RowPerLocationHtmlTableComplexType
     */
    public RowPerLocationHtmlTableComplexType getRowPerLocationHtmlTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerLocationHtmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (RowPerLocationHtmlTableComplexType) _rowPerLocationHtmlTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return RowPerLocationHtmlTableComplexType
     */
    public RowPerLocationHtmlTableComplexType[] getRowPerLocationHtmlTableFormat() {
        // New array per call with shared elements.
        int size = _rowPerLocationHtmlTableFormatList.size();
        RowPerLocationHtmlTableComplexType[] mArray = new RowPerLocationHtmlTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RowPerLocationHtmlTableComplexType) _rowPerLocationHtmlTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getRowPerLocationHtmlTableFormatCount() {
        return _rowPerLocationHtmlTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportQueryListFormatComplexType
     */
    public ReportQueryListFormatComplexType getStatusFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _statusFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill the list.
        return (ReportQueryListFormatComplexType) _statusFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportQueryListFormatComplexType
     */
    public ReportQueryListFormatComplexType[] getStatusFormat() {
        // Fresh copy per call, never null.
        int size = _statusFormatList.size();
        ReportQueryListFormatComplexType[] mArray = new ReportQueryListFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportQueryListFormatComplexType) _statusFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getStatusFormatCount() {
        return _statusFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportSummaryFormatComplexType
     */
    public ReportSummaryFormatComplexType getSummaryFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _summaryFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ReportSummaryFormatComplexType) _summaryFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportSummaryFormatComplexType
     */
    public ReportSummaryFormatComplexType[] getSummaryFormat() {
        // New array, zero-length when empty, with the elements shared.
        int size = _summaryFormatList.size();
        ReportSummaryFormatComplexType[] mArray = new ReportSummaryFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportSummaryFormatComplexType) _summaryFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getSummaryFormatCount() {
        return _summaryFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return SystemStatusTableComplexType
     */
    public SystemStatusTableComplexType getSystemStatusTable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _systemStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (SystemStatusTableComplexType) _systemStatusTableList.get(index);
    }

    /**
     * 
     * 
     * @return SystemStatusTableComplexType
     */
    public SystemStatusTableComplexType[] getSystemStatusTable() {
        // Fresh array per call, never null.
        int size = _systemStatusTableList.size();
        SystemStatusTableComplexType[] mArray = new SystemStatusTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SystemStatusTableComplexType) _systemStatusTableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getSystemStatusTableCount() {
        return _systemStatusTableList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportTableFormatComplexType
     */
    public ReportTableFormatComplexType getTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _tableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because only typed methods fill this list.
        return (ReportTableFormatComplexType) _tableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportTableFormatComplexType
     */
    public ReportTableFormatComplexType[] getTableFormat() {
        // New array per call with shared elements, zero-length when empty.
        int size = _tableFormatList.size();
        ReportTableFormatComplexType[] mArray = new ReportTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableFormatComplexType) _tableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getTableFormatCount() {
        return _tableFormatList.size();
    }

    /**
     * Returns the value of field 'templateDir'.
     * 
     * @return String
     * @return the value of field 'templateDir'.
     */
    public java.lang.String getTemplateDir() {
        // Null until setTemplateDir is called.
        return this._templateDir;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportThresholdCrossingCountsTableFormatComplexType
     */
    public ReportThresholdCrossingCountsTableFormatComplexType getThresholdCrossingCountsTableFormat(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdCrossingCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Cast cannot fail, because only typed methods add here.
        return (ReportThresholdCrossingCountsTableFormatComplexType) _thresholdCrossingCountsTableFormatList.get(index);
    }

    /**
     * 
     * 
     * @return ReportThresholdCrossingCountsTableFormatComplexType
     */
    public ReportThresholdCrossingCountsTableFormatComplexType[] getThresholdCrossingCountsTableFormat() {
        // Fresh copy per call, never null.
        int size = _thresholdCrossingCountsTableFormatList.size();
        ReportThresholdCrossingCountsTableFormatComplexType[] mArray = new ReportThresholdCrossingCountsTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportThresholdCrossingCountsTableFormatComplexType) _thresholdCrossingCountsTableFormatList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getThresholdCrossingCountsTableFormatCount() {
        return _thresholdCrossingCountsTableFormatList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ReportThresholdsCrossingsTableComplexType
     */
    public ReportThresholdsCrossingsTableComplexType getThresholdsCrossingsTable(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Safe cast, because the list is filled only through typed methods.
        return (ReportThresholdsCrossingsTableComplexType) _thresholdsCrossingsTableList.get(index);
    }

    /**
     * 
     * 
     * @return ReportThresholdsCrossingsTableComplexType
     */
    public ReportThresholdsCrossingsTableComplexType[] getThresholdsCrossingsTable() {
        // New array, zero-length for an empty list, with the elements shared.
        int size = _thresholdsCrossingsTableList.size();
        ReportThresholdsCrossingsTableComplexType[] mArray = new ReportThresholdsCrossingsTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportThresholdsCrossingsTableComplexType) _thresholdsCrossingsTableList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getThresholdsCrossingsTableCount() {
        return _thresholdsCrossingsTableList.size();
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return TimeZoneComplexType
     * @return the value of field 'timeZone'.
     */
    public TimeZoneComplexType getTimeZone() {
        // Null until setTimeZone is called.
        return this._timeZone;
    }

    /**
     * Returns the value of field 'units'.
     * 
     * @return UnitSystemEnumStringType
     * @return the value of field 'units'.
     */
    public UnitSystemEnumStringType getUnits() {
        // Stays "user" unless setUnits stored another value. setUnits(null) makes this return
        // null.
        return this._units;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception thrown while
            // validating still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        // Reached only when validate returned without throwing.
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Uses Castor's static marshal, so no Marshaller instance is kept and its settings cannot
        // be adjusted per call here.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same static marshal, sending SAX events to the handler instead of writing text.
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vChartFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeChartFormat(ChartFormatComplexType vChartFormat) {
        // Removes only the first element equal to the argument under equals, so later duplicates
        // stay. false means no match was found. Passing null removes the first null entry, if
        // there is one.
        boolean removed = _chartFormatList.remove(vChartFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vDateFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeDateFormat(ReportDateFormatComplexType vDateFormat) {
        // Removes the first equal date format only, and returns false when none matched.
        boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vDefineGlobal
     * @return true if the object was removed from the collection.
     */
    public boolean removeDefineGlobal(ReportValueComplexType vDefineGlobal) {
        // Removes the first equal entry from this list only, never from the number format list.
        boolean removed = _defineGlobalList.remove(vDefineGlobal);
        return removed;
    }

    /**
     * 
     * 
     * @param vEnsembleThresholdsTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeEnsembleThresholdsTable(ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable) {
        // First equal element only. false when absent.
        boolean removed = _ensembleThresholdsTableList.remove(vEnsembleThresholdsTable);
        return removed;
    }

    /**
     * 
     * 
     * @param vFlagCountsTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeFlagCountsTableFormat(ReportFlagCountsTableFormatComplexType vFlagCountsTableFormat) {
        // Removes the first equal format. Later duplicates remain.
        boolean removed = _flagCountsTableFormatList.remove(vFlagCountsTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vFlagSourceCountsTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeFlagSourceCountsTableFormat(ReportFlagSourceCountsTableFormatComplexType vFlagSourceCountsTableFormat) {
        // Removes the first match under equals, or returns false.
        boolean removed = _flagSourceCountsTableFormatList.remove(vFlagSourceCountsTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vFloodScenarioFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeFloodScenarioFormat(FloodScenarioFormatComplexType vFloodScenarioFormat) {
        // First equal element only. Returns false if none matched.
        boolean removed = _floodScenarioFormatList.remove(vFloodScenarioFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vForecastPerformanceTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeForecastPerformanceTableFormat(ForecastPerformanceTableFormatComplexType vForecastPerformanceTableFormat) {
        // Removes the first equal entry. Later duplicates remain.
        boolean removed = _forecastPerformanceTableFormatList.remove(vForecastPerformanceTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vForecastStatisticsTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeForecastStatisticsTableFormat(ForecastStatisticsTableFormatComplexType vForecastStatisticsTableFormat) {
        // Removes the first match only. false when none.
        boolean removed = _forecastStatisticsTableFormatList.remove(vForecastStatisticsTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vHtmlTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeHtmlTableFormat(ReportHtmlTableFormatComplexType vHtmlTableFormat) {
        // First equal element only. false if not found.
        boolean removed = _htmlTableFormatList.remove(vHtmlTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vInputVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputVariable(VariableComplexType vInputVariable) {
        // Removes the first equal variable. Later duplicates stay.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    /**
     * 
     * 
     * @param vMaximumStatusTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeMaximumStatusTable(ReportMaximumStatusTableComplexType vMaximumStatusTable) {
        // Removes the first match only, or returns false.
        boolean removed = _maximumStatusTableList.remove(vMaximumStatusTable);
        return removed;
    }

    /**
     * 
     * 
     * @param vMergedPrecipitationTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeMergedPrecipitationTable(ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable) {
        // First equal element only. false when absent.
        boolean removed = _mergedPrecipitationTableList.remove(vMergedPrecipitationTable);
        return removed;
    }

    /**
     * 
     * 
     * @param vModifierSummariesTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeModifierSummariesTableFormat(ReportModifierSummariesTableFormatComplexType vModifierSummariesTableFormat) {
        // Removes the first equal entry. Later duplicates remain.
        boolean removed = _modifierSummariesTableFormatList.remove(vModifierSummariesTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vNumberFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeNumberFormat(ReportValueComplexType vNumberFormat) {
        // Removes the first equal entry from this list only, never from the define global list.
        boolean removed = _numberFormatList.remove(vNumberFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vRatingCurveTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeRatingCurveTableFormat(ReportRatingCurveTableFormatComplexType vRatingCurveTableFormat) {
        // First match only. false if none.
        boolean removed = _ratingCurveTableFormatList.remove(vRatingCurveTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vRowPerEventTimeHtmlTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeRowPerEventTimeHtmlTableFormat(RowPerEventTimeHtmlTableComplexType vRowPerEventTimeHtmlTableFormat) {
        // Removes the first equal format. Later duplicates remain.
        boolean removed = _rowPerEventTimeHtmlTableFormatList.remove(vRowPerEventTimeHtmlTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vRowPerLocationCsvTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeRowPerLocationCsvTableFormat(RowPerLocationCsvTableComplexType vRowPerLocationCsvTableFormat) {
        // First equal element only, or false.
        boolean removed = _rowPerLocationCsvTableFormatList.remove(vRowPerLocationCsvTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vRowPerLocationHtmlTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeRowPerLocationHtmlTableFormat(RowPerLocationHtmlTableComplexType vRowPerLocationHtmlTableFormat) {
        // Removes the first match. Later duplicates stay.
        boolean removed = _rowPerLocationHtmlTableFormatList.remove(vRowPerLocationHtmlTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vStatusFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeStatusFormat(ReportQueryListFormatComplexType vStatusFormat) {
        // First equal element only. false when absent.
        boolean removed = _statusFormatList.remove(vStatusFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vSummaryFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeSummaryFormat(ReportSummaryFormatComplexType vSummaryFormat) {
        // Removes the first equal format, or returns false.
        boolean removed = _summaryFormatList.remove(vSummaryFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vSystemStatusTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeSystemStatusTable(SystemStatusTableComplexType vSystemStatusTable) {
        // First match only. Later duplicates remain.
        boolean removed = _systemStatusTableList.remove(vSystemStatusTable);
        return removed;
    }

    /**
     * 
     * 
     * @param vTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeTableFormat(ReportTableFormatComplexType vTableFormat) {
        // Removes the first equal format, or returns false.
        boolean removed = _tableFormatList.remove(vTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vThresholdCrossingCountsTableFormat
     * @return true if the object was removed from the collection.
     */
    public boolean removeThresholdCrossingCountsTableFormat(ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat) {
        // First equal element only. false when none matched.
        boolean removed = _thresholdCrossingCountsTableFormatList.remove(vThresholdCrossingCountsTableFormat);
        return removed;
    }

    /**
     * 
     * 
     * @param vThresholdsCrossingsTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeThresholdsCrossingsTable(ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable) {
        // Removes the first match only. Later duplicates stay.
        boolean removed = _thresholdsCrossingsTableList.remove(vThresholdsCrossingsTable);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vChartFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setChartFormat(int index, ChartFormatComplexType vChartFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _chartFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size and the positions of the other chart formats stay the
        // same.
        _chartFormatList.set(index, vChartFormat);
    }

    /**
     * 
     * 
     * @param vChartFormatArray
     */
    public void setChartFormat(ChartFormatComplexType[] vChartFormatArray) {
        //-- copy array
        _chartFormatList.clear();
        // The list is cleared before the loop, so a null array throws NullPointerException at its
        // length with the old chart formats already gone. Null entries are copied as they are. The
        // list keeps its own references, so changing the array afterwards does not change the
        // list.
        for (int i = 0; i < vChartFormatArray.length; i++) {
                _chartFormatList.add(vChartFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vDateFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDateFormat(int index, ReportDateFormatComplexType vDateFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the size.
        _dateFormatList.set(index, vDateFormat);
    }

    /**
     * 
     * 
     * @param vDateFormatArray
     */
    public void setDateFormat(ReportDateFormatComplexType[] vDateFormatArray) {
        //-- copy array
        _dateFormatList.clear();
        // The list is already cleared when a null array throws NullPointerException here. Array
        // entries, null ones included, are copied in order.
        for (int i = 0; i < vDateFormatArray.length; i++) {
                _dateFormatList.add(vDateFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vDefineGlobal
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDefineGlobal(int index, ReportValueComplexType vDefineGlobal)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _defineGlobalList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, and the count stays the same.
        _defineGlobalList.set(index, vDefineGlobal);
    }

    /**
     * 
     * 
     * @param vDefineGlobalArray
     */
    public void setDefineGlobal(ReportValueComplexType[] vDefineGlobalArray) {
        //-- copy array
        _defineGlobalList.clear();
        // Cleared before copying, so a null array leaves the list empty and throws
        // NullPointerException.
        for (int i = 0; i < vDefineGlobalArray.length; i++) {
                _defineGlobalList.add(vDefineGlobalArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vEnsembleThresholdsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEnsembleThresholdsTable(int index, ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size is unchanged.
        _ensembleThresholdsTableList.set(index, vEnsembleThresholdsTable);
    }

    /**
     * 
     * 
     * @param vEnsembleThresholdsTableArray
     */
    public void setEnsembleThresholdsTable(ReportEnsembleThresholdsTableComplexType[] vEnsembleThresholdsTableArray) {
        //-- copy array
        _ensembleThresholdsTableList.clear();
        // A null array throws NullPointerException after the list has been cleared.
        for (int i = 0; i < vEnsembleThresholdsTableArray.length; i++) {
                _ensembleThresholdsTableList.add(vEnsembleThresholdsTableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vFlagCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFlagCountsTableFormat(int index, ReportFlagCountsTableFormatComplexType vFlagCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _flagCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // In-place replacement, so the count is unchanged.
        _flagCountsTableFormatList.set(index, vFlagCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vFlagCountsTableFormatArray
     */
    public void setFlagCountsTableFormat(ReportFlagCountsTableFormatComplexType[] vFlagCountsTableFormatArray) {
        //-- copy array
        _flagCountsTableFormatList.clear();
        // Cleared first, so a null array leaves it empty and throws NullPointerException.
        for (int i = 0; i < vFlagCountsTableFormatArray.length; i++) {
                _flagCountsTableFormatList.add(vFlagCountsTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vFlagSourceCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFlagSourceCountsTableFormat(int index, ReportFlagSourceCountsTableFormatComplexType vFlagSourceCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _flagSourceCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _flagSourceCountsTableFormatList.set(index, vFlagSourceCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vFlagSourceCountsTableFormatArray
     */
    public void setFlagSourceCountsTableFormat(ReportFlagSourceCountsTableFormatComplexType[] vFlagSourceCountsTableFormatArray) {
        //-- copy array
        _flagSourceCountsTableFormatList.clear();
        // A null array throws NullPointerException after the old entries are cleared.
        for (int i = 0; i < vFlagSourceCountsTableFormatArray.length; i++) {
                _flagSourceCountsTableFormatList.add(vFlagSourceCountsTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vFloodScenarioFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFloodScenarioFormat(int index, FloodScenarioFormatComplexType vFloodScenarioFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _floodScenarioFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, and the size stays the same.
        _floodScenarioFormatList.set(index, vFloodScenarioFormat);
    }

    /**
     * 
     * 
     * @param vFloodScenarioFormatArray
     */
    public void setFloodScenarioFormat(FloodScenarioFormatComplexType[] vFloodScenarioFormatArray) {
        //-- copy array
        _floodScenarioFormatList.clear();
        // A null array empties the list and then throws NullPointerException.
        for (int i = 0; i < vFloodScenarioFormatArray.length; i++) {
                _floodScenarioFormatList.add(vFloodScenarioFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vForecastPerformanceTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setForecastPerformanceTableFormat(int index, ForecastPerformanceTableFormatComplexType vForecastPerformanceTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastPerformanceTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place without changing the count.
        _forecastPerformanceTableFormatList.set(index, vForecastPerformanceTableFormat);
    }

    /**
     * 
     * 
     * @param vForecastPerformanceTableFormatArray
     */
    public void setForecastPerformanceTableFormat(ForecastPerformanceTableFormatComplexType[] vForecastPerformanceTableFormatArray) {
        //-- copy array
        _forecastPerformanceTableFormatList.clear();
        // Cleared first, so a null array leaves the list empty and throws NullPointerException.
        for (int i = 0; i < vForecastPerformanceTableFormatArray.length; i++) {
                _forecastPerformanceTableFormatList.add(vForecastPerformanceTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vForecastStatisticsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setForecastStatisticsTableFormat(int index, ForecastStatisticsTableFormatComplexType vForecastStatisticsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _forecastStatisticsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _forecastStatisticsTableFormatList.set(index, vForecastStatisticsTableFormat);
    }

    /**
     * 
     * 
     * @param vForecastStatisticsTableFormatArray
     */
    public void setForecastStatisticsTableFormat(ForecastStatisticsTableFormatComplexType[] vForecastStatisticsTableFormatArray) {
        //-- copy array
        _forecastStatisticsTableFormatList.clear();
        // A null array throws NullPointerException after the clear.
        for (int i = 0; i < vForecastStatisticsTableFormatArray.length; i++) {
                _forecastStatisticsTableFormatList.add(vForecastStatisticsTableFormatArray[i]);
        }
    }

    /**
     * Sets the value of field 'generateImage'.
     * 
     * @param generateImage the value of field 'generateImage'.
     */
    public void setGenerateImage(GenerateImage generateImage) {
        // Keeps the caller's reference, not a copy. null unsets the field.
        this._generateImage = generateImage;
    }

    /**
     * Sets the value of field 'generatePdf'.
     * 
     * @param generatePdf the value of field 'generatePdf'.
     */
    public void setGeneratePdf(java.lang.String generatePdf) {
        // Stores the string as given. null clears it.
        this._generatePdf = generatePdf;
    }

    /**
     * Sets the value of field 'generatePdfCommandLineOptions'.
     * 
     * @param generatePdfCommandLineOptions the value of field
     * 'generatePdfCommandLineOptions'.
     */
    public void setGeneratePdfCommandLineOptions(java.lang.String generatePdfCommandLineOptions) {
        // Stores the string as given, with no parsing or splitting here.
        this._generatePdfCommandLineOptions = generatePdfCommandLineOptions;
    }

    /**
     * 
     * 
     * @param index
     * @param vHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setHtmlTableFormat(int index, ReportHtmlTableFormatComplexType vHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _htmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, and the size is unchanged.
        _htmlTableFormatList.set(index, vHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vHtmlTableFormatArray
     */
    public void setHtmlTableFormat(ReportHtmlTableFormatComplexType[] vHtmlTableFormatArray) {
        //-- copy array
        _htmlTableFormatList.clear();
        // Cleared before copying, so a null array leaves it empty and throws NullPointerException.
        for (int i = 0; i < vHtmlTableFormatArray.length; i++) {
                _htmlTableFormatList.add(vHtmlTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputVariable(int index, VariableComplexType vInputVariable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // In-place replacement, so the count stays the same.
        _inputVariableList.set(index, vInputVariable);
    }

    /**
     * 
     * 
     * @param vInputVariableArray
     */
    public void setInputVariable(VariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();
        // A null array throws NullPointerException after the list is cleared.
        for (int i = 0; i < vInputVariableArray.length; i++) {
                _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    /**
     * Sets the value of field 'locale'.
     * 
     * @param locale the value of field 'locale'.
     */
    public void setLocale(LocaleComplexType locale) {
        // Keeps the caller's reference. null clears the locale.
        this._locale = locale;
    }

    /**
     * 
     * 
     * @param index
     * @param vMaximumStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMaximumStatusTable(int index, ReportMaximumStatusTableComplexType vMaximumStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _maximumStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _maximumStatusTableList.set(index, vMaximumStatusTable);
    }

    /**
     * 
     * 
     * @param vMaximumStatusTableArray
     */
    public void setMaximumStatusTable(ReportMaximumStatusTableComplexType[] vMaximumStatusTableArray) {
        //-- copy array
        _maximumStatusTableList.clear();
        // Cleared first, so a null array empties it and then throws NullPointerException.
        for (int i = 0; i < vMaximumStatusTableArray.length; i++) {
                _maximumStatusTableList.add(vMaximumStatusTableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vMergedPrecipitationTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMergedPrecipitationTable(int index, ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, and the size is unchanged.
        _mergedPrecipitationTableList.set(index, vMergedPrecipitationTable);
    }

    /**
     * 
     * 
     * @param vMergedPrecipitationTableArray
     */
    public void setMergedPrecipitationTable(ReportMergedPrecipitationTableComplexType[] vMergedPrecipitationTableArray) {
        //-- copy array
        _mergedPrecipitationTableList.clear();
        // A null array throws NullPointerException after the clear.
        for (int i = 0; i < vMergedPrecipitationTableArray.length; i++) {
                _mergedPrecipitationTableList.add(vMergedPrecipitationTableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vModifierSummariesTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModifierSummariesTableFormat(int index, ReportModifierSummariesTableFormatComplexType vModifierSummariesTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _modifierSummariesTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _modifierSummariesTableFormatList.set(index, vModifierSummariesTableFormat);
    }

    /**
     * 
     * 
     * @param vModifierSummariesTableFormatArray
     */
    public void setModifierSummariesTableFormat(ReportModifierSummariesTableFormatComplexType[] vModifierSummariesTableFormatArray) {
        //-- copy array
        _modifierSummariesTableFormatList.clear();
        // Cleared before copying, so a null array leaves it empty and throws NullPointerException.
        for (int i = 0; i < vModifierSummariesTableFormatArray.length; i++) {
                _modifierSummariesTableFormatList.add(vModifierSummariesTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vNumberFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setNumberFormat(int index, ReportValueComplexType vNumberFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, and the count stays the same.
        _numberFormatList.set(index, vNumberFormat);
    }

    /**
     * 
     * 
     * @param vNumberFormatArray
     */
    public void setNumberFormat(ReportValueComplexType[] vNumberFormatArray) {
        //-- copy array
        _numberFormatList.clear();
        // A null array throws NullPointerException after the list has been cleared.
        for (int i = 0; i < vNumberFormatArray.length; i++) {
                _numberFormatList.add(vNumberFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vRatingCurveTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRatingCurveTableFormat(int index, ReportRatingCurveTableFormatComplexType vRatingCurveTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _ratingCurveTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _ratingCurveTableFormatList.set(index, vRatingCurveTableFormat);
    }

    /**
     * 
     * 
     * @param vRatingCurveTableFormatArray
     */
    public void setRatingCurveTableFormat(ReportRatingCurveTableFormatComplexType[] vRatingCurveTableFormatArray) {
        //-- copy array
        _ratingCurveTableFormatList.clear();
        // Cleared first, so a null array empties it and then throws NullPointerException.
        for (int i = 0; i < vRatingCurveTableFormatArray.length; i++) {
                _ratingCurveTableFormatList.add(vRatingCurveTableFormatArray[i]);
        }
    }

    /**
     * Sets the value of field 'reportsDeclarationsComplexTypeChoice'.
     * 
     * @param reportsDeclarationsComplexTypeChoice the value of
     * field 'reportsDeclarationsComplexTypeChoice'.
     */
    public void setReportsDeclarationsComplexTypeChoice(ReportsDeclarationsComplexTypeChoice reportsDeclarationsComplexTypeChoice) {
        // Keeps the reference. null clears this choice.
        this._reportsDeclarationsComplexTypeChoice = reportsDeclarationsComplexTypeChoice;
    }

    /**
     * Sets the value of field 'reportsDeclarationsComplexTypeChoice2'.
     * 
     * @param reportsDeclarationsComplexTypeChoice2 the value of
     * field 'reportsDeclarationsComplexTypeChoice2'.
     */
    public void setReportsDeclarationsComplexTypeChoice2(ReportsDeclarationsComplexTypeChoice2 reportsDeclarationsComplexTypeChoice2) {
        // Keeps the reference. null clears this choice.
        this._reportsDeclarationsComplexTypeChoice2 = reportsDeclarationsComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'reportsRootDir'.
     * 
     * @param reportsRootDir the value of field 'reportsRootDir'.
     */
    public void setReportsRootDir(java.lang.String reportsRootDir) {
        // Stored as given. No path check is done here.
        this._reportsRootDir = reportsRootDir;
    }

    /**
     * Sets the value of field 'reportsRootSubDir'.
     * 
     * @param reportsRootSubDir the value of field
     * 'reportsRootSubDir'.
     */
    public void setReportsRootSubDir(java.lang.String reportsRootSubDir) {
        // Stored as given, separately from reportsRootDir.
        this._reportsRootSubDir = reportsRootSubDir;
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerEventTimeHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRowPerEventTimeHtmlTableFormat(int index, RowPerEventTimeHtmlTableComplexType vRowPerEventTimeHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerEventTimeHtmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // In-place replacement, and the size is unchanged.
        _rowPerEventTimeHtmlTableFormatList.set(index, vRowPerEventTimeHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerEventTimeHtmlTableFormatArray
     */
    public void setRowPerEventTimeHtmlTableFormat(RowPerEventTimeHtmlTableComplexType[] vRowPerEventTimeHtmlTableFormatArray) {
        //-- copy array
        _rowPerEventTimeHtmlTableFormatList.clear();
        // A null array throws NullPointerException after the clear.
        for (int i = 0; i < vRowPerEventTimeHtmlTableFormatArray.length; i++) {
                _rowPerEventTimeHtmlTableFormatList.add(vRowPerEventTimeHtmlTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerLocationCsvTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRowPerLocationCsvTableFormat(int index, RowPerLocationCsvTableComplexType vRowPerLocationCsvTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerLocationCsvTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _rowPerLocationCsvTableFormatList.set(index, vRowPerLocationCsvTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerLocationCsvTableFormatArray
     */
    public void setRowPerLocationCsvTableFormat(RowPerLocationCsvTableComplexType[] vRowPerLocationCsvTableFormatArray) {
        //-- copy array
        _rowPerLocationCsvTableFormatList.clear();
        // Cleared before copying, so a null array leaves it empty and throws NullPointerException.
        for (int i = 0; i < vRowPerLocationCsvTableFormatArray.length; i++) {
                _rowPerLocationCsvTableFormatList.add(vRowPerLocationCsvTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vRowPerLocationHtmlTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRowPerLocationHtmlTableFormat(int index, RowPerLocationHtmlTableComplexType vRowPerLocationHtmlTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _rowPerLocationHtmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, and the count is unchanged.
        _rowPerLocationHtmlTableFormatList.set(index, vRowPerLocationHtmlTableFormat);
    }

    /**
     * 
     * 
     * @param vRowPerLocationHtmlTableFormatArray
     */
    public void setRowPerLocationHtmlTableFormat(RowPerLocationHtmlTableComplexType[] vRowPerLocationHtmlTableFormatArray) {
        //-- copy array
        _rowPerLocationHtmlTableFormatList.clear();
        // A null array throws NullPointerException after the list is cleared.
        for (int i = 0; i < vRowPerLocationHtmlTableFormatArray.length; i++) {
                _rowPerLocationHtmlTableFormatList.add(vRowPerLocationHtmlTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vStatusFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStatusFormat(int index, ReportQueryListFormatComplexType vStatusFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _statusFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _statusFormatList.set(index, vStatusFormat);
    }

    /**
     * 
     * 
     * @param vStatusFormatArray
     */
    public void setStatusFormat(ReportQueryListFormatComplexType[] vStatusFormatArray) {
        //-- copy array
        _statusFormatList.clear();
        // Cleared first, so a null array empties it and then throws NullPointerException.
        for (int i = 0; i < vStatusFormatArray.length; i++) {
                _statusFormatList.add(vStatusFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSummaryFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSummaryFormat(int index, ReportSummaryFormatComplexType vSummaryFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _summaryFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // In-place replacement, and the size stays the same.
        _summaryFormatList.set(index, vSummaryFormat);
    }

    /**
     * 
     * 
     * @param vSummaryFormatArray
     */
    public void setSummaryFormat(ReportSummaryFormatComplexType[] vSummaryFormatArray) {
        //-- copy array
        _summaryFormatList.clear();
        // A null array throws NullPointerException after the clear.
        for (int i = 0; i < vSummaryFormatArray.length; i++) {
                _summaryFormatList.add(vSummaryFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemStatusTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSystemStatusTable(int index, SystemStatusTableComplexType vSystemStatusTable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _systemStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _systemStatusTableList.set(index, vSystemStatusTable);
    }

    /**
     * 
     * 
     * @param vSystemStatusTableArray
     */
    public void setSystemStatusTable(SystemStatusTableComplexType[] vSystemStatusTableArray) {
        //-- copy array
        _systemStatusTableList.clear();
        // Cleared before copying, so a null array leaves it empty and throws NullPointerException.
        for (int i = 0; i < vSystemStatusTableArray.length; i++) {
                _systemStatusTableList.add(vSystemStatusTableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTableFormat(int index, ReportTableFormatComplexType vTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _tableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, and the count is unchanged.
        _tableFormatList.set(index, vTableFormat);
    }

    /**
     * 
     * 
     * @param vTableFormatArray
     */
    public void setTableFormat(ReportTableFormatComplexType[] vTableFormatArray) {
        //-- copy array
        _tableFormatList.clear();
        // A null array throws NullPointerException after the list is cleared.
        for (int i = 0; i < vTableFormatArray.length; i++) {
                _tableFormatList.add(vTableFormatArray[i]);
        }
    }

    /**
     * Sets the value of field 'templateDir'.
     * 
     * @param templateDir the value of field 'templateDir'.
     */
    public void setTemplateDir(java.lang.String templateDir) {
        // Stored as given. null clears it.
        this._templateDir = templateDir;
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdCrossingCountsTableFormat
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdCrossingCountsTableFormat(int index, ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdCrossingCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place.
        _thresholdCrossingCountsTableFormatList.set(index, vThresholdCrossingCountsTableFormat);
    }

    /**
     * 
     * 
     * @param vThresholdCrossingCountsTableFormatArray
     */
    public void setThresholdCrossingCountsTableFormat(ReportThresholdCrossingCountsTableFormatComplexType[] vThresholdCrossingCountsTableFormatArray) {
        //-- copy array
        _thresholdCrossingCountsTableFormatList.clear();
        // Cleared first, so a null array empties it and then throws NullPointerException.
        for (int i = 0; i < vThresholdCrossingCountsTableFormatArray.length; i++) {
                _thresholdCrossingCountsTableFormatList.add(vThresholdCrossingCountsTableFormatArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdsCrossingsTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdsCrossingsTable(int index, ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // In-place replacement, and the size is unchanged.
        _thresholdsCrossingsTableList.set(index, vThresholdsCrossingsTable);
    }

    /**
     * 
     * 
     * @param vThresholdsCrossingsTableArray
     */
    public void setThresholdsCrossingsTable(ReportThresholdsCrossingsTableComplexType[] vThresholdsCrossingsTableArray) {
        //-- copy array
        _thresholdsCrossingsTableList.clear();
        // A null array throws NullPointerException after the clear.
        for (int i = 0; i < vThresholdsCrossingsTableArray.length; i++) {
                _thresholdsCrossingsTableList.add(vThresholdsCrossingsTableArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(TimeZoneComplexType timeZone) {
        // Keeps the caller's reference. null clears it.
        this._timeZone = timeZone;
    }

    /**
     * Sets the value of field 'units'.
     * 
     * @param units the value of field 'units'.
     */
    public void setUnits(UnitSystemEnumStringType units) {
        // Stores any value, null included. That replaces the "user" default.
        this._units = units;
    }

    /**
     * Method unmarshalReportsDeclarationsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportsDeclarationsComplexType
     */
    public static nl.ixvodex.fews.castor.ReportsDeclarationsComplexType unmarshalReportsDeclarationsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that builds a new object from the reader, not from this one. The cast
        // holds because this class is the one passed in.
        return (nl.ixvodex.fews.castor.ReportsDeclarationsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportsDeclarationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Returns the stored value whether or not it was set. Check hasSendToLocalFileSystem to tell
     * an explicit false from an unset one.
     */
    public boolean getSendToLocalFileSystem() {
        // the descriptor reads sendToLocalFileSystem into the first choice
        if (!this._has_sendToLocalFileSystem && this._reportsDeclarationsComplexTypeChoice != null) return this._reportsDeclarationsComplexTypeChoice.getSendToLocalFileSystem();
        return this._sendToLocalFileSystem;
    }


    public boolean hasSendToLocalFileSystem() {
        if (!this._has_sendToLocalFileSystem && this._reportsDeclarationsComplexTypeChoice != null) return this._reportsDeclarationsComplexTypeChoice.hasSendToLocalFileSystem();
        return this._has_sendToLocalFileSystem;
    }

}
