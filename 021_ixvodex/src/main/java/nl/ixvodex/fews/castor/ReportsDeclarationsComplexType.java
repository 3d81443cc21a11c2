/*
 * Holds a set of report settings plus fifteen lists of report format, table and variable objects,
 * as a data object that Castor's Marshaller and Unmarshaller turn into XML and back. Every list is
 * reached through the same family of methods: append, positional insert, indexed get, array copy,
 * count, enumeration, remove, indexed set, whole-array set and clear. The single-valued settings
 * are plain fields with getters and setters. The two boolean settings each carry a has-flag so
 * that an explicit false can be told apart from a value never supplied. Instances usually come
 * from unmarshalReportsDeclarationsComplexType or the constructor, are read or edited, and are
 * checked by validate or isValid before marshal writes them out.
 */
package nl.ixvodex.fews.castor;

/**
 * Implements Serializable, so Java serialization writes every field, including the raw lists. Any
 * element held in a list must itself be serializable for that to succeed.
 */
public class ReportsDeclarationsComplexType implements java.io.Serializable {
    /**
     * Each list is a raw ArrayList. Only the typed add and set methods keep its elements to one
     * type, and every getter casts each element back to that type on the way out.
     */
    private java.util.ArrayList _defineGlobalList;
    private java.util.ArrayList _chartFormatList;
    private java.util.ArrayList _summaryFormatList;
    private java.util.ArrayList _tableFormatList;
    private java.util.ArrayList _htmlTableFormatList;
    private java.util.ArrayList _thresholdsCrossingsTableList;
    private java.util.ArrayList _thresholdCrossingCountsTableFormatList;
    private java.util.ArrayList _ensembleThresholdsTableList;
    private java.util.ArrayList _maximumStatusTableList;
    private java.util.ArrayList _mergedPrecipitationTableList;
    private java.util.ArrayList _statusFormatList;
    private java.util.ArrayList _systemStatusTableList;
    private java.util.ArrayList _dateFormatList;
    private java.util.ArrayList _numberFormatList;
    /**
     * The PDF setting itself. It means something only together with _has_generatePdf, because an
     * unset boolean field is also false.
     */
    private boolean _generatePdf;
    /**
     * Becomes true when setGeneratePdf runs and false again after deleteGeneratePdf. It is the
     * only record of whether the PDF setting was supplied.
     */
    private boolean _has_generatePdf;
    /**
     * The three path strings start as null and stay null until their setters run. Nothing in this
     * class checks their content, emptiness or format.
     */
    private java.lang.String _templateDir;
    private java.lang.String _reportsRootDir;
    private java.lang.String _reportsRootSubDir;
    /**
     * Follows the same pattern as the PDF pair: a value field plus a flag telling whether the
     * value was set.
     */
    private boolean _sendToLocalFileSystem;
    private boolean _has_sendToLocalFileSystem;
    /**
     * Single optional child objects. They stay null until setTimeZone or setLocale is called, and
     * those setters store the reference they are given.
     */
    private TimeZoneComplexType _timeZone;
    private LocaleComplexType _locale;
    /**
     * Declared after the scalar fields but handled in the same way as every other list.
     */
    private java.util.ArrayList _inputVariableList;
    /**
     * Creates every list here, so no list field is ever null and each count method returns 0 on a
     * new instance. The scalar fields keep the Java defaults of null and false.
     */
    public ReportsDeclarationsComplexType() {
        super();
        _defineGlobalList = new java.util.ArrayList();
        _chartFormatList = new java.util.ArrayList();
        _summaryFormatList = new java.util.ArrayList();
        _tableFormatList = new java.util.ArrayList();
        _htmlTableFormatList = new java.util.ArrayList();
        _thresholdsCrossingsTableList = new java.util.ArrayList();
        _thresholdCrossingCountsTableFormatList = new java.util.ArrayList();
        _ensembleThresholdsTableList = new java.util.ArrayList();
        _maximumStatusTableList = new java.util.ArrayList();
        _mergedPrecipitationTableList = new java.util.ArrayList();
        _statusFormatList = new java.util.ArrayList();
        _systemStatusTableList = new java.util.ArrayList();
        _dateFormatList = new java.util.ArrayList();
        _numberFormatList = new java.util.ArrayList();
        _inputVariableList = new java.util.ArrayList();
    }
    /**
     * Appends to the end of the chart format list. ArrayList accepts null, and a plain append
     * never raises the declared IndexOutOfBoundsException.
     */
    public void addChartFormat(
            final ChartFormatComplexType vChartFormat)
    throws java.lang.IndexOutOfBoundsException {
        _chartFormatList.add(vChartFormat);
    }
    /**
     * Inserts at the given position and shifts later entries one place right. Valid positions run
     * from 0 to the current size: with two entries, index 2 appends, while index 3 makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public void addChartFormat(
            final int index,
            final ChartFormatComplexType vChartFormat)
    throws java.lang.IndexOutOfBoundsException {
        _chartFormatList.add(index, vChartFormat);
    }
    /**
     * Appends a date format entry. Insertion order is kept, and it is the order the array getter
     * and the enumeration return.
     */
    public void addDateFormat(
            final ReportDateFormatComplexType vDateFormat)
    throws java.lang.IndexOutOfBoundsException {
        _dateFormatList.add(vDateFormat);
    }
    /**
     * Inserts into the date format list at a position, with the same 0-to-size range as the other
     * indexed add methods.
     */
    public void addDateFormat(
            final int index,
            final ReportDateFormatComplexType vDateFormat)
    throws java.lang.IndexOutOfBoundsException {
        _dateFormatList.add(index, vDateFormat);
    }
    /**
     * Global definitions use the same element type as the number format list, but they live in
     * their own list and no method here moves entries between the two.
     */
    public void addDefineGlobal(
            final ReportValueComplexType vDefineGlobal)
    throws java.lang.IndexOutOfBoundsException {
        _defineGlobalList.add(vDefineGlobal);
    }
    /**
     * Inserting at index 0 puts the new global definition first and moves every existing entry up
     * one position.
     */
    public void addDefineGlobal(
            final int index,
            final ReportValueComplexType vDefineGlobal)
    throws java.lang.IndexOutOfBoundsException {
        _defineGlobalList.add(index, vDefineGlobal);
    }
    /**
     * Appends an ensemble thresholds table. Duplicates are allowed, so adding the same object
     * twice stores two references to it and the count rises by two.
     */
    public void addEnsembleThresholdsTable(
            final ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
    throws java.lang.IndexOutOfBoundsException {
        _ensembleThresholdsTableList.add(vEnsembleThresholdsTable);
    }
    /**
     * Inserts an ensemble thresholds table at a position from 0 to the current size; any other
     * position makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addEnsembleThresholdsTable(
            final int index,
            final ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
    throws java.lang.IndexOutOfBoundsException {
        _ensembleThresholdsTableList.add(index, vEnsembleThresholdsTable);
    }
    /**
     * Appends an HTML table format after any existing ones.
     */
    public void addHtmlTableFormat(
            final ReportHtmlTableFormatComplexType vHtmlTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _htmlTableFormatList.add(vHtmlTableFormat);
    }
    /**
     * Inserts an HTML table format at a position; the entries at and after that position move up
     * by one.
     */
    public void addHtmlTableFormat(
            final int index,
            final ReportHtmlTableFormatComplexType vHtmlTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _htmlTableFormatList.add(index, vHtmlTableFormat);
    }
    /**
     * Appends an input variable like any other list element. Nothing here checks for repeated or
     * null variables.
     */
    public void addInputVariable(
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        _inputVariableList.add(vInputVariable);
    }
    /**
     * Inserts an input variable at a position. With an empty list, only index 0 is accepted.
     */
    public void addInputVariable(
            final int index,
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        _inputVariableList.add(index, vInputVariable);
    }
    /**
     * Appends a maximum status table to the end of its list.
     */
    public void addMaximumStatusTable(
            final ReportMaximumStatusTableComplexType vMaximumStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        _maximumStatusTableList.add(vMaximumStatusTable);
    }
    /**
     * Inserts a maximum status table at a position, following the same 0-to-size rule as the other
     * positional inserts.
     */
    public void addMaximumStatusTable(
            final int index,
            final ReportMaximumStatusTableComplexType vMaximumStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        _maximumStatusTableList.add(index, vMaximumStatusTable);
    }
    /**
     * Appends a merged precipitation table; order of insertion is the order later returned.
     */
    public void addMergedPrecipitationTable(
            final ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
    throws java.lang.IndexOutOfBoundsException {
        _mergedPrecipitationTableList.add(vMergedPrecipitationTable);
    }
    /**
     * Inserts a merged precipitation table at a position and shifts later entries right.
     */
    public void addMergedPrecipitationTable(
            final int index,
            final ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
    throws java.lang.IndexOutOfBoundsException {
        _mergedPrecipitationTableList.add(index, vMergedPrecipitationTable);
    }
    /**
     * Appends a number format entry, which has the same element type as the global definitions but
     * is kept in a separate list.
     */
    public void addNumberFormat(
            final ReportValueComplexType vNumberFormat)
    throws java.lang.IndexOutOfBoundsException {
        _numberFormatList.add(vNumberFormat);
    }
    /**
     * Inserts a number format entry at a position from 0 to the current size.
     */
    public void addNumberFormat(
            final int index,
            final ReportValueComplexType vNumberFormat)
    throws java.lang.IndexOutOfBoundsException {
        _numberFormatList.add(index, vNumberFormat);
    }
    /**
     * Status formats are stored as ReportQueryListFormatComplexType objects and appended in call
     * order.
     */
    public void addStatusFormat(
            final ReportQueryListFormatComplexType vStatusFormat)
    throws java.lang.IndexOutOfBoundsException {
        _statusFormatList.add(vStatusFormat);
    }
    /**
     * Inserts a status format at a position; an index past the current size is refused by
     * ArrayList.
     */
    public void addStatusFormat(
            final int index,
            final ReportQueryListFormatComplexType vStatusFormat)
    throws java.lang.IndexOutOfBoundsException {
        _statusFormatList.add(index, vStatusFormat);
    }
    /**
     * Appends a summary format entry.
     */
    public void addSummaryFormat(
            final ReportSummaryFormatComplexType vSummaryFormat)
    throws java.lang.IndexOutOfBoundsException {
        _summaryFormatList.add(vSummaryFormat);
    }
    /**
     * Inserts a summary format at a position; inserting at the current size is the same as
     * appending.
     */
    public void addSummaryFormat(
            final int index,
            final ReportSummaryFormatComplexType vSummaryFormat)
    throws java.lang.IndexOutOfBoundsException {
        _summaryFormatList.add(index, vSummaryFormat);
    }
    /**
     * Appends a system status table to the end of its list.
     */
    public void addSystemStatusTable(
            final SystemStatusTableComplexType vSystemStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        _systemStatusTableList.add(vSystemStatusTable);
    }
    /**
     * Inserts a system status table at a position and moves later entries up one place.
     */
    public void addSystemStatusTable(
            final int index,
            final SystemStatusTableComplexType vSystemStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        _systemStatusTableList.add(index, vSystemStatusTable);
    }
    /**
     * Appends a table format entry.
     */
    public void addTableFormat(
            final ReportTableFormatComplexType vTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _tableFormatList.add(vTableFormat);
    }
    /**
     * Inserts a table format at a position from 0 to the current size.
     */
    public void addTableFormat(
            final int index,
            final ReportTableFormatComplexType vTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _tableFormatList.add(index, vTableFormat);
    }
    /**
     * Appends a threshold-crossing-counts table format.
     */
    public void addThresholdCrossingCountsTableFormat(
            final ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdCrossingCountsTableFormatList.add(vThresholdCrossingCountsTableFormat);
    }
    /**
     * Inserts a threshold-crossing-counts table format at a position, shifting later entries
     * right.
     */
    public void addThresholdCrossingCountsTableFormat(
            final int index,
            final ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdCrossingCountsTableFormatList.add(index, vThresholdCrossingCountsTableFormat);
    }
    /**
     * Appends a thresholds-crossings table. The list and its methods are separate from the
     * threshold-crossing-counts list, despite the similar names.
     */
    public void addThresholdsCrossingsTable(
            final ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdsCrossingsTableList.add(vThresholdsCrossingsTable);
    }
    /**
     * Inserts a thresholds-crossings table at a position from 0 to the current size.
     */
    public void addThresholdsCrossingsTable(
            final int index,
            final ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
    throws java.lang.IndexOutOfBoundsException {
        _thresholdsCrossingsTableList.add(index, vThresholdsCrossingsTable);
    }
    /**
     * Empties the chart format list in place and keeps the same list object for later adds. Arrays
     * returned earlier by getChartFormat are unaffected because they are separate copies.
     */
    public void clearChartFormat() {
        _chartFormatList.clear();
    }
    /**
     * Empties the date format list; getDateFormatCount returns 0 afterwards.
     */
    public void clearDateFormat() {
        _dateFormatList.clear();
    }
    /**
     * Empties the global definitions only; the number format list, which holds the same element
     * type, is left alone.
     */
    public void clearDefineGlobal() {
        _defineGlobalList.clear();
    }
    /**
     * Removes every ensemble thresholds table; the objects themselves are only dropped from this
     * list, not altered.
     */
    public void clearEnsembleThresholdsTable() {
        _ensembleThresholdsTableList.clear();
    }
    public void clearHtmlTableFormat() {
        _htmlTableFormatList.clear();
    }
    /**
     * Empties the input variable list; the other fourteen lists keep their contents.
     */
    public void clearInputVariable() {
        _inputVariableList.clear();
    }
    public void clearMaximumStatusTable() {
        _maximumStatusTableList.clear();
    }
    public void clearMergedPrecipitationTable() {
        _mergedPrecipitationTableList.clear();
    }
    /**
     * Empties the number format list without touching the global definitions.
     */
    public void clearNumberFormat() {
        _numberFormatList.clear();
    }
    public void clearStatusFormat() {
        _statusFormatList.clear();
    }
    public void clearSummaryFormat() {
        _summaryFormatList.clear();
    }
    /**
     * Removes every system status table from this object.
     */
    public void clearSystemStatusTable() {
        _systemStatusTableList.clear();
    }
    public void clearTableFormat() {
        _tableFormatList.clear();
    }
    public void clearThresholdCrossingCountsTableFormat() {
        _thresholdCrossingCountsTableFormatList.clear();
    }
    /**
     * Empties the thresholds-crossings list; the threshold-crossing-counts list is cleared
     * separately by its own method.
     */
    public void clearThresholdsCrossingsTable() {
        _thresholdsCrossingsTableList.clear();
    }
    /**
     * Clears only the has-flag. _generatePdf keeps its last value, so getGeneratePdf can still
     * return true while hasGeneratePdf returns false.
     */
    public void deleteGeneratePdf()
    {
        this._has_generatePdf= false;
    }
    /**
     * Clears only the has-flag. _sendToLocalFileSystem keeps whatever value it last held.
     */
    public void deleteSendToLocalFileSystem()
    {
        this._has_sendToLocalFileSystem= false;
    }
    /**
     * Builds the Enumeration over the list's own iterator rather than over a copy. It therefore
     * walks the live list, and changing the list while walking it falls under ArrayList's iterator
     * rules.
     */
    public java.util.Enumeration enumerateChartFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_chartFormatList.iterator());
    }
    /**
     * Enumerates the date format entries in insertion order, straight from the list's iterator.
     */
    public java.util.Enumeration enumerateDateFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_dateFormatList.iterator());
    }
    public java.util.Enumeration enumerateDefineGlobal() {
        return new org.exolab.castor.util.IteratorEnumeration(_defineGlobalList.iterator());
    }
    public java.util.Enumeration enumerateEnsembleThresholdsTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_ensembleThresholdsTableList.iterator());
    }
    public java.util.Enumeration enumerateHtmlTableFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_htmlTableFormatList.iterator());
    }
    /**
     * Enumerates the input variables over the live list, in the same order as the array getter.
     */
    public java.util.Enumeration enumerateInputVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }
    public java.util.Enumeration enumerateMaximumStatusTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_maximumStatusTableList.iterator());
    }
    public java.util.Enumeration enumerateMergedPrecipitationTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_mergedPrecipitationTableList.iterator());
    }
    public java.util.Enumeration enumerateNumberFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_numberFormatList.iterator());
    }
    public java.util.Enumeration enumerateStatusFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_statusFormatList.iterator());
    }
    public java.util.Enumeration enumerateSummaryFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_summaryFormatList.iterator());
    }
    public java.util.Enumeration enumerateSystemStatusTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_systemStatusTableList.iterator());
    }
    public java.util.Enumeration enumerateTableFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_tableFormatList.iterator());
    }
    public java.util.Enumeration enumerateThresholdCrossingCountsTableFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdCrossingCountsTableFormatList.iterator());
    }
    /**
     * Enumerates the thresholds-crossings tables over the live list's iterator.
     */
    public java.util.Enumeration enumerateThresholdsCrossingsTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdsCrossingsTableList.iterator());
    }
    /**
     * Checks the index, then fetches and casts the element. A negative index fails the explicit
     * check, other out-of-range values fail that check or ArrayList.get, and either way the caller
     * gets IndexOutOfBoundsException.
     */
    public ChartFormatComplexType getChartFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _chartFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ChartFormatComplexType) _chartFormatList.get(index);
    }
    /**
     * Copies the list into a new array sized to the current count, in list order. The array
     * belongs to the caller, but its elements are the same objects the list holds. An empty list
     * gives a zero-length array, never null.
     */
    public ChartFormatComplexType[] getChartFormat() {
        final int size = _chartFormatList.size();
        final ChartFormatComplexType[] mArray = new ChartFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartFormatComplexType) _chartFormatList.get(index);
        }
        return mArray;
    }
    /**
     * Returns the current number of chart formats; it is 0 on a new instance because the
     * constructor creates the list.
     */
    public int getChartFormatCount() {
        return _chartFormatList.size();
    }
    /**
     * Checks the index, then casts the stored entry to ReportDateFormatComplexType; an
     * out-of-range index ends in IndexOutOfBoundsException.
     */
    public ReportDateFormatComplexType getDateFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportDateFormatComplexType) _dateFormatList.get(index);
    }
    /**
     * Builds a fresh array on each call, so two calls return two different arrays holding the same
     * entries.
     */
    public ReportDateFormatComplexType[] getDateFormat() {
        final int size = _dateFormatList.size();
        final ReportDateFormatComplexType[] mArray = new ReportDateFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportDateFormatComplexType) _dateFormatList.get(index);
        }
        return mArray;
    }
    public int getDateFormatCount() {
        return _dateFormatList.size();
    }
    /**
     * Returns the global definition at the index after the same bounds check used by every indexed
     * getter here.
     */
    public ReportValueComplexType getDefineGlobal(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _defineGlobalList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportValueComplexType) _defineGlobalList.get(index);
    }
    /**
     * Copies the global definitions into a new array; changing that array does not change the
     * list.
     */
    public ReportValueComplexType[] getDefineGlobal() {
        final int size = _defineGlobalList.size();
        final ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) _defineGlobalList.get(index);
        }
        return mArray;
    }
    public int getDefineGlobalCount() {
        return _defineGlobalList.size();
    }
    /**
     * Fetches one ensemble thresholds table by position, casting it from the raw list.
     */
    public ReportEnsembleThresholdsTableComplexType getEnsembleThresholdsTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportEnsembleThresholdsTableComplexType) _ensembleThresholdsTableList.get(index);
    }
    /**
     * Returns a snapshot array of the ensemble thresholds tables as they stand at the time of the
     * call.
     */
    public ReportEnsembleThresholdsTableComplexType[] getEnsembleThresholdsTable() {
        final int size = _ensembleThresholdsTableList.size();
        final ReportEnsembleThresholdsTableComplexType[] mArray = new ReportEnsembleThresholdsTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportEnsembleThresholdsTableComplexType) _ensembleThresholdsTableList.get(index);
        }
        return mArray;
    }
    public int getEnsembleThresholdsTableCount() {
        return _ensembleThresholdsTableList.size();
    }
    /**
     * Returns the stored value whether or not it was ever set. It is false on a new instance, so
     * call hasGeneratePdf to tell an explicit false from no value.
     */
    public boolean getGeneratePdf() {
        return this._generatePdf;
    }
    /**
     * Fetches an HTML table format by position after the bounds check.
     */
    public ReportHtmlTableFormatComplexType getHtmlTableFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _htmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportHtmlTableFormatComplexType) _htmlTableFormatList.get(index);
    }
    /**
     * Copies the HTML table formats into a new array of exactly the current size.
     */
    public ReportHtmlTableFormatComplexType[] getHtmlTableFormat() {
        final int size = _htmlTableFormatList.size();
        final ReportHtmlTableFormatComplexType[] mArray = new ReportHtmlTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportHtmlTableFormatComplexType) _htmlTableFormatList.get(index);
        }
        return mArray;
    }
    public int getHtmlTableFormatCount() {
        return _htmlTableFormatList.size();
    }
    /**
     * Fetches an input variable by position; a negative index throws before the list is read.
     */
    public VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (VariableComplexType) _inputVariableList.get(index);
    }
    /**
     * Copies the input variables into a new array in list order.
     */
    public VariableComplexType[] getInputVariable() {
        final int size = _inputVariableList.size();
        final VariableComplexType[] mArray = new VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    }
    public int getInputVariableCount() {
        return _inputVariableList.size();
    }
    /**
     * Returns null until setLocale has been called.
     */
    public LocaleComplexType getLocale() {
        return this._locale;
    }
    /**
     * Fetches a maximum status table by position, casting it from the raw list.
     */
    public ReportMaximumStatusTableComplexType getMaximumStatusTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _maximumStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportMaximumStatusTableComplexType) _maximumStatusTableList.get(index);
    }
    /**
     * Returns a new array of the maximum status tables; its length equals
     * getMaximumStatusTableCount at the time of the call.
     */
    public ReportMaximumStatusTableComplexType[] getMaximumStatusTable() {
        final int size = _maximumStatusTableList.size();
        final ReportMaximumStatusTableComplexType[] mArray = new ReportMaximumStatusTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportMaximumStatusTableComplexType) _maximumStatusTableList.get(index);
        }
        return mArray;
    }
    public int getMaximumStatusTableCount() {
        return _maximumStatusTableList.size();
    }
    /**
     * Fetches a merged precipitation table by position after the bounds check.
     */
    public ReportMergedPrecipitationTableComplexType getMergedPrecipitationTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportMergedPrecipitationTableComplexType) _mergedPrecipitationTableList.get(index);
    }
    /**
     * Copies the merged precipitation tables into a fresh array.
     */
    public ReportMergedPrecipitationTableComplexType[] getMergedPrecipitationTable() {
        final int size = _mergedPrecipitationTableList.size();
        final ReportMergedPrecipitationTableComplexType[] mArray = new ReportMergedPrecipitationTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportMergedPrecipitationTableComplexType) _mergedPrecipitationTableList.get(index);
        }
        return mArray;
    }
    public int getMergedPrecipitationTableCount() {
        return _mergedPrecipitationTableList.size();
    }
    /**
     * Fetches a number format entry by position and casts it to ReportValueComplexType.
     */
    public ReportValueComplexType getNumberFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportValueComplexType) _numberFormatList.get(index);
    }
    /**
     * Copies the number format entries into a new array, separate from any array returned for the
     * global definitions.
     */
    public ReportValueComplexType[] getNumberFormat() {
        final int size = _numberFormatList.size();
        final ReportValueComplexType[] mArray = new ReportValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportValueComplexType) _numberFormatList.get(index);
        }
        return mArray;
    }
    public int getNumberFormatCount() {
        return _numberFormatList.size();
    }
    /**
     * Returns null until setReportsRootDir has run.
     */
    public java.lang.String getReportsRootDir() {
        return this._reportsRootDir;
    }
    /**
     * Returns null until setReportsRootSubDir has run; it is stored apart from the root directory,
     * and this class never combines the two.
     */
    public java.lang.String getReportsRootSubDir() {
        return this._reportsRootSubDir;
    }
    /**
     * Returns false on a new instance, whether or not a value was supplied;
     * hasSendToLocalFileSystem tells the two cases apart.
     */
    public boolean getSendToLocalFileSystem() {
        return this._sendToLocalFileSystem;
    }
    /**
     * Fetches a status format by position after the bounds check.
     */
    public ReportQueryListFormatComplexType getStatusFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _statusFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportQueryListFormatComplexType) _statusFormatList.get(index);
    }
    /**
     * Copies the status formats into a new array in insertion order.
     */
    public ReportQueryListFormatComplexType[] getStatusFormat() {
        final int size = _statusFormatList.size();
        final ReportQueryListFormatComplexType[] mArray = new ReportQueryListFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportQueryListFormatComplexType) _statusFormatList.get(index);
        }
        return mArray;
    }
    public int getStatusFormatCount() {
        return _statusFormatList.size();
    }
    /**
     * Fetches a summary format by position, casting it from the raw list.
     */
    public ReportSummaryFormatComplexType getSummaryFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _summaryFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportSummaryFormatComplexType) _summaryFormatList.get(index);
    }
    /**
     * Returns a fresh array of the summary formats.
     */
    public ReportSummaryFormatComplexType[] getSummaryFormat() {
        final int size = _summaryFormatList.size();
        final ReportSummaryFormatComplexType[] mArray = new ReportSummaryFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportSummaryFormatComplexType) _summaryFormatList.get(index);
        }
        return mArray;
    }
    public int getSummaryFormatCount() {
        return _summaryFormatList.size();
    }
    /**
     * Fetches a system status table by position after the bounds check.
     */
    public SystemStatusTableComplexType getSystemStatusTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _systemStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (SystemStatusTableComplexType) _systemStatusTableList.get(index);
    }
    /**
     * Copies the system status tables into a new array sized to the current count.
     */
    public SystemStatusTableComplexType[] getSystemStatusTable() {
        final int size = _systemStatusTableList.size();
        final SystemStatusTableComplexType[] mArray = new SystemStatusTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SystemStatusTableComplexType) _systemStatusTableList.get(index);
        }
        return mArray;
    }
    public int getSystemStatusTableCount() {
        return _systemStatusTableList.size();
    }
    /**
     * Fetches a table format by position and casts it to ReportTableFormatComplexType.
     */
    public ReportTableFormatComplexType getTableFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _tableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportTableFormatComplexType) _tableFormatList.get(index);
    }
    /**
     * Returns a snapshot array of the table formats.
     */
    public ReportTableFormatComplexType[] getTableFormat() {
        final int size = _tableFormatList.size();
        final ReportTableFormatComplexType[] mArray = new ReportTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableFormatComplexType) _tableFormatList.get(index);
        }
        return mArray;
    }
    public int getTableFormatCount() {
        return _tableFormatList.size();
    }
    /**
     * Returns null until setTemplateDir has run.
     */
    public java.lang.String getTemplateDir() {
        return this._templateDir;
    }
    /**
     * Fetches a threshold-crossing-counts table format by position after the bounds check.
     */
    public ReportThresholdCrossingCountsTableFormatComplexType getThresholdCrossingCountsTableFormat(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _thresholdCrossingCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportThresholdCrossingCountsTableFormatComplexType) _thresholdCrossingCountsTableFormatList.get(index);
    }
    /**
     * Copies the threshold-crossing-counts table formats into a new array.
     */
    public ReportThresholdCrossingCountsTableFormatComplexType[] getThresholdCrossingCountsTableFormat() {
        final int size = _thresholdCrossingCountsTableFormatList.size();
        final ReportThresholdCrossingCountsTableFormatComplexType[] mArray = new ReportThresholdCrossingCountsTableFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportThresholdCrossingCountsTableFormatComplexType) _thresholdCrossingCountsTableFormatList.get(index);
        }
        return mArray;
    }
    public int getThresholdCrossingCountsTableFormatCount() {
        return _thresholdCrossingCountsTableFormatList.size();
    }
    /**
     * Fetches a thresholds-crossings table by position and casts it.
     */
    public ReportThresholdsCrossingsTableComplexType getThresholdsCrossingsTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ReportThresholdsCrossingsTableComplexType) _thresholdsCrossingsTableList.get(index);
    }
    /**
     * Returns a new array of the thresholds-crossings tables in list order.
     */
    public ReportThresholdsCrossingsTableComplexType[] getThresholdsCrossingsTable() {
        final int size = _thresholdsCrossingsTableList.size();
        final ReportThresholdsCrossingsTableComplexType[] mArray = new ReportThresholdsCrossingsTableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportThresholdsCrossingsTableComplexType) _thresholdsCrossingsTableList.get(index);
        }
        return mArray;
    }
    public int getThresholdsCrossingsTableCount() {
        return _thresholdsCrossingsTableList.size();
    }
    /**
     * Returns null until setTimeZone has been called.
     */
    public TimeZoneComplexType getTimeZone() {
        return this._timeZone;
    }
    /**
     * True only between a setGeneratePdf call and the next deleteGeneratePdf call.
     */
    public boolean hasGeneratePdf() {
        return this._has_generatePdf;
    }
    /**
     * True only after setSendToLocalFileSystem and before the next deleteSendToLocalFileSystem.
     */
    public boolean hasSendToLocalFileSystem() {
        return this._has_sendToLocalFileSystem;
    }
    /**
     * Runs validate and turns a ValidationException into false. Any other exception thrown during
     * validation is not caught and still reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    /**
     * Writes this object as XML to the Writer through Castor's static Marshaller. Failures surface
     * as MarshalException or ValidationException.
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    /**
     * Works like the Writer form but streams SAX events into the given ContentHandler, which can
     * also raise IOException.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    /**
     * The typed parameter selects the remove(Object) overload, never the index-based one. It
     * removes the first entry equal to the argument by equals: with entries [a, b, a], removing a
     * leaves [b, a] and returns true, while an absent object returns false and changes nothing.
     */
    public boolean removeChartFormat(
            final ChartFormatComplexType vChartFormat) {
        final boolean removed = _chartFormatList.remove(vChartFormat);
        return removed;
    }
    /**
     * Removes the first matching date format and reports whether one was found.
     */
    public boolean removeDateFormat(
            final ReportDateFormatComplexType vDateFormat) {
        final boolean removed = _dateFormatList.remove(vDateFormat);
        return removed;
    }
    /**
     * Removes one matching global definition; an equal entry in the number format list is not
     * touched.
     */
    public boolean removeDefineGlobal(
            final ReportValueComplexType vDefineGlobal) {
        final boolean removed = _defineGlobalList.remove(vDefineGlobal);
        return removed;
    }
    public boolean removeEnsembleThresholdsTable(
            final ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable) {
        final boolean removed = _ensembleThresholdsTableList.remove(vEnsembleThresholdsTable);
        return removed;
    }
    public boolean removeHtmlTableFormat(
            final ReportHtmlTableFormatComplexType vHtmlTableFormat) {
        final boolean removed = _htmlTableFormatList.remove(vHtmlTableFormat);
        return removed;
    }
    public boolean removeInputVariable(
            final VariableComplexType vInputVariable) {
        // Removes the first input variable equal to the argument; a second equal entry stays in
        // the list.
        final boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }
    public boolean removeMaximumStatusTable(
            final ReportMaximumStatusTableComplexType vMaximumStatusTable) {
        final boolean removed = _maximumStatusTableList.remove(vMaximumStatusTable);
        return removed;
    }
    public boolean removeMergedPrecipitationTable(
            final ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable) {
        final boolean removed = _mergedPrecipitationTableList.remove(vMergedPrecipitationTable);
        return removed;
    }
    public boolean removeNumberFormat(
            final ReportValueComplexType vNumberFormat) {
        // Removes one matching number format and reports true only if the list changed.
        final boolean removed = _numberFormatList.remove(vNumberFormat);
        return removed;
    }
    public boolean removeStatusFormat(
            final ReportQueryListFormatComplexType vStatusFormat) {
        final boolean removed = _statusFormatList.remove(vStatusFormat);
        return removed;
    }
    public boolean removeSummaryFormat(
            final ReportSummaryFormatComplexType vSummaryFormat) {
        final boolean removed = _summaryFormatList.remove(vSummaryFormat);
        return removed;
    }
    public boolean removeSystemStatusTable(
            final SystemStatusTableComplexType vSystemStatusTable) {
        final boolean removed = _systemStatusTableList.remove(vSystemStatusTable);
        return removed;
    }
    public boolean removeTableFormat(
            final ReportTableFormatComplexType vTableFormat) {
        final boolean removed = _tableFormatList.remove(vTableFormat);
        return removed;
    }
    public boolean removeThresholdCrossingCountsTableFormat(
            final ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat) {
        final boolean removed = _thresholdCrossingCountsTableFormatList.remove(vThresholdCrossingCountsTableFormat);
        return removed;
    }
    public boolean removeThresholdsCrossingsTable(
            final ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable) {
        // Removes the first matching thresholds-crossings table, leaving the later entries shifted
        // down one place.
        final boolean removed = _thresholdsCrossingsTableList.remove(vThresholdsCrossingsTable);
        return removed;
    }
    /**
     * Replaces the entry at the index and keeps the size; the replaced object is dropped, not
     * returned. A negative index fails the explicit check, and an index at or past the size is
     * refused by ArrayList.set with IndexOutOfBoundsException.
     */
    public void setChartFormat(
            final int index,
            final ChartFormatComplexType vChartFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _chartFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _chartFormatList.set(index, vChartFormat);
    }
    /**
     * Refills the existing list with the array's elements in array order. The array itself is not
     * stored, so later changes to it do not reach this object, and an empty array leaves the list
     * empty.
     */
    public void setChartFormat(
            final ChartFormatComplexType[] chartFormatArray) {
        _chartFormatList.clear();
        for (int i = 0; i < chartFormatArray.length; i++) {
                _chartFormatList.add(chartFormatArray[i]);
        }
    }
    /**
     * Overwrites one date format in place; the list cannot grow through this method.
     */
    public void setDateFormat(
            final int index,
            final ReportDateFormatComplexType vDateFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _dateFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _dateFormatList.set(index, vDateFormat);
    }
    /**
     * Replaces every date format with the array's contents, discarding the previous entries first.
     */
    public void setDateFormat(
            final ReportDateFormatComplexType[] dateFormatArray) {
        _dateFormatList.clear();
        for (int i = 0; i < dateFormatArray.length; i++) {
                _dateFormatList.add(dateFormatArray[i]);
        }
    }
    /**
     * Overwrites the global definition at the index; the number format list is unaffected.
     */
    public void setDefineGlobal(
            final int index,
            final ReportValueComplexType vDefineGlobal)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _defineGlobalList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _defineGlobalList.set(index, vDefineGlobal);
    }
    /**
     * Replaces all global definitions with the array's elements in order.
     */
    public void setDefineGlobal(
            final ReportValueComplexType[] defineGlobalArray) {
        _defineGlobalList.clear();
        for (int i = 0; i < defineGlobalArray.length; i++) {
                _defineGlobalList.add(defineGlobalArray[i]);
        }
    }
    /**
     * Overwrites one ensemble thresholds table at an existing position.
     */
    public void setEnsembleThresholdsTable(
            final int index,
            final ReportEnsembleThresholdsTableComplexType vEnsembleThresholdsTable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _ensembleThresholdsTableList.set(index, vEnsembleThresholdsTable);
    }
    /**
     * Replaces the ensemble thresholds tables with the array's elements; duplicates in the array
     * are kept as duplicates.
     */
    public void setEnsembleThresholdsTable(
            final ReportEnsembleThresholdsTableComplexType[] ensembleThresholdsTableArray) {
        _ensembleThresholdsTableList.clear();
        for (int i = 0; i < ensembleThresholdsTableArray.length; i++) {
                _ensembleThresholdsTableList.add(ensembleThresholdsTableArray[i]);
        }
    }
    /**
     * Stores the value and marks it as supplied, so hasGeneratePdf returns true even when false is
     * passed.
     */
    public void setGeneratePdf(
            final boolean generatePdf) {
        this._generatePdf = generatePdf;
        this._has_generatePdf = true;
    }
    /**
     * Overwrites one HTML table format at an existing position.
     */
    public void setHtmlTableFormat(
            final int index,
            final ReportHtmlTableFormatComplexType vHtmlTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _htmlTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _htmlTableFormatList.set(index, vHtmlTableFormat);
    }
    /**
     * Clears and refills the HTML table formats from the array.
     */
    public void setHtmlTableFormat(
            final ReportHtmlTableFormatComplexType[] htmlTableFormatArray) {
        _htmlTableFormatList.clear();
        for (int i = 0; i < htmlTableFormatArray.length; i++) {
                _htmlTableFormatList.add(htmlTableFormatArray[i]);
        }
    }
    /**
     * Overwrites the input variable at an existing position.
     */
    public void setInputVariable(
            final int index,
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _inputVariableList.set(index, vInputVariable);
    }
    /**
     * Replaces all input variables with the array's elements in array order.
     */
    public void setInputVariable(
            final VariableComplexType[] inputVariableArray) {
        _inputVariableList.clear();
        for (int i = 0; i < inputVariableArray.length; i++) {
                _inputVariableList.add(inputVariableArray[i]);
        }
    }
    /**
     * Stores the given reference, which may be null and then reads back as no locale.
     */
    public void setLocale(
            final LocaleComplexType locale) {
        this._locale = locale;
    }
    /**
     * Overwrites a maximum status table at an existing position.
     */
    public void setMaximumStatusTable(
            final int index,
            final ReportMaximumStatusTableComplexType vMaximumStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _maximumStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _maximumStatusTableList.set(index, vMaximumStatusTable);
    }
    /**
     * Replaces the maximum status tables with the array's contents.
     */
    public void setMaximumStatusTable(
            final ReportMaximumStatusTableComplexType[] maximumStatusTableArray) {
        _maximumStatusTableList.clear();
        for (int i = 0; i < maximumStatusTableArray.length; i++) {
                _maximumStatusTableList.add(maximumStatusTableArray[i]);
        }
    }
    /**
     * Overwrites a merged precipitation table at an existing position.
     */
    public void setMergedPrecipitationTable(
            final int index,
            final ReportMergedPrecipitationTableComplexType vMergedPrecipitationTable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _mergedPrecipitationTableList.set(index, vMergedPrecipitationTable);
    }
    /**
     * Clears and refills the merged precipitation tables from the array.
     */
    public void setMergedPrecipitationTable(
            final ReportMergedPrecipitationTableComplexType[] mergedPrecipitationTableArray) {
        _mergedPrecipitationTableList.clear();
        for (int i = 0; i < mergedPrecipitationTableArray.length; i++) {
                _mergedPrecipitationTableList.add(mergedPrecipitationTableArray[i]);
        }
    }
    /**
     * Overwrites the number format entry at an existing position.
     */
    public void setNumberFormat(
            final int index,
            final ReportValueComplexType vNumberFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _numberFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _numberFormatList.set(index, vNumberFormat);
    }
    /**
     * Replaces all number format entries with the array's elements.
     */
    public void setNumberFormat(
            final ReportValueComplexType[] numberFormatArray) {
        _numberFormatList.clear();
        for (int i = 0; i < numberFormatArray.length; i++) {
                _numberFormatList.add(numberFormatArray[i]);
        }
    }
    /**
     * Stores the root directory string unchanged; null is accepted and reads back as null.
     */
    public void setReportsRootDir(
            final java.lang.String reportsRootDir) {
        this._reportsRootDir = reportsRootDir;
    }
    /**
     * Stores the sub-directory string unchanged and independently of the root directory.
     */
    public void setReportsRootSubDir(
            final java.lang.String reportsRootSubDir) {
        this._reportsRootSubDir = reportsRootSubDir;
    }
    /**
     * Stores the value and sets the has-flag, which stays true until deleteSendToLocalFileSystem
     * runs.
     */
    public void setSendToLocalFileSystem(
            final boolean sendToLocalFileSystem) {
        this._sendToLocalFileSystem = sendToLocalFileSystem;
        this._has_sendToLocalFileSystem = true;
    }
    /**
     * Overwrites a status format at an existing position.
     */
    public void setStatusFormat(
            final int index,
            final ReportQueryListFormatComplexType vStatusFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _statusFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _statusFormatList.set(index, vStatusFormat);
    }
    /**
     * Replaces all status formats with the array's elements in order.
     */
    public void setStatusFormat(
            final ReportQueryListFormatComplexType[] statusFormatArray) {
        _statusFormatList.clear();
        for (int i = 0; i < statusFormatArray.length; i++) {
                _statusFormatList.add(statusFormatArray[i]);
        }
    }
    /**
     * Overwrites a summary format at an existing position.
     */
    public void setSummaryFormat(
            final int index,
            final ReportSummaryFormatComplexType vSummaryFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _summaryFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _summaryFormatList.set(index, vSummaryFormat);
    }
    /**
     * Clears and refills the summary formats from the array.
     */
    public void setSummaryFormat(
            final ReportSummaryFormatComplexType[] summaryFormatArray) {
        _summaryFormatList.clear();
        for (int i = 0; i < summaryFormatArray.length; i++) {
                _summaryFormatList.add(summaryFormatArray[i]);
        }
    }
    /**
     * Overwrites a system status table at an existing position.
     */
    public void setSystemStatusTable(
            final int index,
            final SystemStatusTableComplexType vSystemStatusTable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _systemStatusTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _systemStatusTableList.set(index, vSystemStatusTable);
    }
    /**
     * Replaces the system status tables with the array's contents.
     */
    public void setSystemStatusTable(
            final SystemStatusTableComplexType[] systemStatusTableArray) {
        _systemStatusTableList.clear();
        for (int i = 0; i < systemStatusTableArray.length; i++) {
                _systemStatusTableList.add(systemStatusTableArray[i]);
        }
    }
    /**
     * Overwrites a table format at an existing position.
     */
    public void setTableFormat(
            final int index,
            final ReportTableFormatComplexType vTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _tableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _tableFormatList.set(index, vTableFormat);
    }
    /**
     * Replaces all table formats with the array's elements.
     */
    public void setTableFormat(
            final ReportTableFormatComplexType[] tableFormatArray) {
        _tableFormatList.clear();
        for (int i = 0; i < tableFormatArray.length; i++) {
                _tableFormatList.add(tableFormatArray[i]);
        }
    }
    /**
     * Stores the template directory string as given.
     */
    public void setTemplateDir(
            final java.lang.String templateDir) {
        this._templateDir = templateDir;
    }
    /**
     * Overwrites a threshold-crossing-counts table format at an existing position.
     */
    public void setThresholdCrossingCountsTableFormat(
            final int index,
            final ReportThresholdCrossingCountsTableFormatComplexType vThresholdCrossingCountsTableFormat)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _thresholdCrossingCountsTableFormatList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _thresholdCrossingCountsTableFormatList.set(index, vThresholdCrossingCountsTableFormat);
    }
    /**
     * Replaces the threshold-crossing-counts table formats with the array's elements.
     */
    public void setThresholdCrossingCountsTableFormat(
            final ReportThresholdCrossingCountsTableFormatComplexType[] thresholdCrossingCountsTableFormatArray) {
        _thresholdCrossingCountsTableFormatList.clear();
        for (int i = 0; i < thresholdCrossingCountsTableFormatArray.length; i++) {
                _thresholdCrossingCountsTableFormatList.add(thresholdCrossingCountsTableFormatArray[i]);
        }
    }
    /**
     * Overwrites a thresholds-crossings table at an existing position.
     */
    public void setThresholdsCrossingsTable(
            final int index,
            final ReportThresholdsCrossingsTableComplexType vThresholdsCrossingsTable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _thresholdsCrossingsTableList.set(index, vThresholdsCrossingsTable);
    }
    /**
     * Clears and refills the thresholds-crossings tables from the array.
     */
    public void setThresholdsCrossingsTable(
            final ReportThresholdsCrossingsTableComplexType[] thresholdsCrossingsTableArray) {
        _thresholdsCrossingsTableList.clear();
        for (int i = 0; i < thresholdsCrossingsTableArray.length; i++) {
                _thresholdsCrossingsTableList.add(thresholdsCrossingsTableArray[i]);
        }
    }
    /**
     * Stores the given time zone reference; passing null returns the field to its unset state.
     */
    public void setTimeZone(
            final TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }
    /**
     * Static factory: Castor's Unmarshaller reads XML from the Reader and builds an instance of
     * this class, and the result is cast to it. Malformed or invalid input surfaces as
     * MarshalException or ValidationException.
     */
    public static ReportsDeclarationsComplexType unmarshalReportsDeclarationsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportsDeclarationsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ReportsDeclarationsComplexType.class, reader);
    }
    /**
     * Creates a new Castor Validator on each call and checks this object with it. It returns
     * normally when the object is valid and throws ValidationException otherwise, which isValid
     * relies on.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
