/*
 * Holds one group of export activity settings as fourteen ordered lists plus four single optional
 * activities. Each list gets entries only by appending, so the order of add calls fixes each
 * entry's index. Entries come back one at a time by index, as a count, or as a newly allocated
 * typed array. The four single activities stay null until their setters run, and each setter call
 * replaces any earlier value. The profiles list stores the same element type as the time-series
 * list but is kept apart, so an entry added to one never shows up in the other.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportActivitiesComplexType.
 * 
 * Bound through ExportActivitiesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _exportStateActivityList.
     */
    private java.util.ArrayList _exportStateActivityList;

    /**
     * Field _exportTimeSeriesActivityList.
     */
    private java.util.ArrayList _exportTimeSeriesActivityList;

    /**
     * Field _exportDataSetActivityList.
     */
    private java.util.ArrayList _exportDataSetActivityList;

    /**
     * Field _exportMapStacksActivityList.
     */
    private java.util.ArrayList _exportMapStacksActivityList;

    /**
     * Field _exportProfilesActivityList.
     */
    private java.util.ArrayList _exportProfilesActivityList;

    /**
     * Field _exportCustomFormatTimeSeriesActivityList.
     */
    private java.util.ArrayList _exportCustomFormatTimeSeriesActivityList;

    /**
     * Field _exportRatingCurveActivityList.
     */
    private java.util.ArrayList _exportRatingCurveActivityList;

    /**
     * Field _exportPiTablesActivityList.
     */
    private java.util.ArrayList _exportPiTablesActivityList;

    /**
     * Field _exportParameterActivityList.
     */
    private java.util.ArrayList _exportParameterActivityList;

    /**
     * Field _exportTableActivityList.
     */
    private java.util.ArrayList _exportTableActivityList;

    /**
     * Field _exportLocationAttributesCsvActivityList.
     */
    private java.util.ArrayList _exportLocationAttributesCsvActivityList;

    /**
     * Field _exportNetcdfActivityList.
     */
    private java.util.ArrayList _exportNetcdfActivityList;

    /**
     * Field _exportRunFileActivity.
     */
    private ExportRunFileActivityComplexType _exportRunFileActivity;

    /**
     * Field _exportNetcdfRunFileActivity.
     */
    private ExportNetcdfRunFileActivityComplexType _exportNetcdfRunFileActivity;

    /**
     * Field _exportCustomFormatRunFileActivityList.
     */
    private java.util.ArrayList _exportCustomFormatRunFileActivityList;

    /**
     * Field _exportAreaSelectionActivity.
     */
    private ExportAreaSelectionActivityComplexType _exportAreaSelectionActivity;

    /**
     * Field _exportLocationAreaActivity.
     */
    private ExportLocationAreaActivityComplexType _exportLocationAreaActivity;

    /**
     * Field _exportCsvModuleRunTablesActivityList.
     */
    private java.util.ArrayList _exportCsvModuleRunTablesActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportActivitiesComplexType() {
        super();
        // Every list is created here so that the add, count, index and array methods work on a new
        // instance without null checks; a fresh object reports a count of zero for each list and
        // returns a zero-length array from each array getter.
        this._exportStateActivityList = new java.util.ArrayList();
        this._exportTimeSeriesActivityList = new java.util.ArrayList();
        this._exportDataSetActivityList = new java.util.ArrayList();
        this._exportMapStacksActivityList = new java.util.ArrayList();
        this._exportProfilesActivityList = new java.util.ArrayList();
        this._exportCustomFormatTimeSeriesActivityList = new java.util.ArrayList();
        this._exportRatingCurveActivityList = new java.util.ArrayList();
        this._exportPiTablesActivityList = new java.util.ArrayList();
        this._exportParameterActivityList = new java.util.ArrayList();
        this._exportTableActivityList = new java.util.ArrayList();
        this._exportLocationAttributesCsvActivityList = new java.util.ArrayList();
        this._exportNetcdfActivityList = new java.util.ArrayList();
        // The run-file list is allocated, but the single run-file, netcdf run-file, area-selection
        // and location-area fields are left untouched, so those four stay null until their setters
        // are called.
        this._exportCustomFormatRunFileActivityList = new java.util.ArrayList();
        this._exportCsvModuleRunTablesActivityList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addExportCsvModuleRunTablesActivity(final ExportCsvModuleRunTablesActivityComplexType vExportCsvModuleRunTablesActivity) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add appends at the end, so the first entry added lands at index 0, the second
        // at index 1, and so on; null is accepted and stored like any other entry, and a later
        // indexed read then returns null.
        this._exportCsvModuleRunTablesActivityList.add(vExportCsvModuleRunTablesActivity);
    }

    public void addExportCustomFormatRunFileActivity(final ExportCustomFormatRunFileActivityComplexType vExportCustomFormatRunFileActivity) throws java.lang.IndexOutOfBoundsException {
        // Duplicates are kept: adding the same object twice stores two references to it at two
        // indices and raises the count by two.
        this._exportCustomFormatRunFileActivityList.add(vExportCustomFormatRunFileActivity);
    }

    public void addExportCustomFormatTimeSeriesActivity(final ExportCustomFormatTimeSeriesActivityComplexType vExportCustomFormatTimeSeriesActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportCustomFormatTimeSeriesActivityList.add(vExportCustomFormatTimeSeriesActivity);
    }

    public void addExportDataSetActivity(final ExportDataSetActivityComplexType vExportDataSetActivity) throws java.lang.IndexOutOfBoundsException {
        // The list stores the reference passed in, so the same object added to several instances
        // is shared, and changes made through one are seen through the others.
        this._exportDataSetActivityList.add(vExportDataSetActivity);
    }

    public void addExportLocationAttributesCsvActivity(final ExportLocationAttributesCsvActivityComplexType vExportLocationAttributesCsvActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportLocationAttributesCsvActivityList.add(vExportLocationAttributesCsvActivity);
    }

    public void addExportMapStacksActivity(final ExportMapStacksActivityComplexType vExportMapStacksActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportMapStacksActivityList.add(vExportMapStacksActivity);
    }

    public void addExportNetcdfActivity(final ExportNetcdfActivityComplexType vExportNetcdfActivity) throws java.lang.IndexOutOfBoundsException {
        // Appends to the netcdf list only; the netcdf run-file activity is a separate single field
        // set through setExportNetcdfRunFileActivity.
        this._exportNetcdfActivityList.add(vExportNetcdfActivity);
    }

    public void addExportParameterActivity(final ExportParameterActivityComplexType vExportParameterActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportParameterActivityList.add(vExportParameterActivity);
    }

    public void addExportPiTablesActivity(final ExportPiTablesActivityComplexType vExportPiTablesActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportPiTablesActivityList.add(vExportPiTablesActivity);
    }

    public void addExportProfilesActivity(final ExportTimeSeriesActivityComplexType vExportProfilesActivity) throws java.lang.IndexOutOfBoundsException {
        // Takes the time-series activity type, the same as addExportTimeSeriesActivity, but stores
        // into the profiles list; the two lists are read back by their own getters, so choosing
        // the wrong add method files the entry under the other list.
        this._exportProfilesActivityList.add(vExportProfilesActivity);
    }

    public void addExportRatingCurveActivity(final ExportRatingCurveActivityComplexType vExportRatingCurveActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportRatingCurveActivityList.add(vExportRatingCurveActivity);
    }

    public void addExportStateActivity(final ExportStateActivityComplexType vExportStateActivity) throws java.lang.IndexOutOfBoundsException {
        // Indices are per list: the first state activity is index 0 in the state list no matter
        // how many entries the other lists hold.
        this._exportStateActivityList.add(vExportStateActivity);
    }

    public void addExportTableActivity(final ExportTableActivityComplexType vExportTableActivity) throws java.lang.IndexOutOfBoundsException {
        this._exportTableActivityList.add(vExportTableActivity);
    }

    public void addExportTimeSeriesActivity(final ExportTimeSeriesActivityComplexType vExportTimeSeriesActivity) throws java.lang.IndexOutOfBoundsException {
        // Appends to the time-series list only; the profiles list, which holds the same type, is
        // unaffected.
        this._exportTimeSeriesActivityList.add(vExportTimeSeriesActivity);
    }

    public ExportAreaSelectionActivityComplexType getExportAreaSelectionActivity() {
        // Returns null when setExportAreaSelectionActivity has never been called or was last
        // called with null, so callers must check before use.
        return this._exportAreaSelectionActivity;
    }

    public ExportCsvModuleRunTablesActivityComplexType[] getExportCsvModuleRunTablesActivity() {
        // A zero-length array of the element type is passed to toArray so the result has this
        // runtime type; ArrayList then allocates a new array of exactly size elements, so a list
        // of 3 yields a 3-element array, and an empty list yields this zero-length array itself.
        ExportCsvModuleRunTablesActivityComplexType[] array = new ExportCsvModuleRunTablesActivityComplexType[0];
        // The returned array is separate from the list: replacing a slot in it does not change the
        // list, but its elements are the same objects the list holds, so changes to an element's
        // state are seen through both.
        return (ExportCsvModuleRunTablesActivityComplexType[]) this._exportCsvModuleRunTablesActivityList.toArray(array);
    }

    public ExportCsvModuleRunTablesActivityComplexType getExportCsvModuleRunTablesActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportCsvModuleRunTablesActivityList.size()) {
            // Rejects indices below 0 and at or past the size; with 3 entries, index 3 and index
            // -1 both throw with the message range [0..2], and on an empty list every index throws
            // with [0..-1].
            throw new IndexOutOfBoundsException("getExportCsvModuleRunTablesActivity: Index value '" + index + "' not in range [0.." + (this._exportCsvModuleRunTablesActivityList.size() - 1) + "]");
        }
        // The cast is needed because the list is a raw ArrayList; entries put in by
        // addExportCsvModuleRunTablesActivity already have this type.
        return (ExportCsvModuleRunTablesActivityComplexType) _exportCsvModuleRunTablesActivityList.get(index);
    }

    /**
     * Valid indices for the indexed getter run from 0 to this value minus 1, so a loop of the form
     * i < count never triggers the bounds exception.
     */
    public int getExportCsvModuleRunTablesActivityCount() {
        return this._exportCsvModuleRunTablesActivityList.size();
    }

    public ExportCustomFormatRunFileActivityComplexType[] getExportCustomFormatRunFileActivity() {
        // On an empty run-file list this returns a zero-length array rather than null, so callers
        // can iterate the result directly.
        ExportCustomFormatRunFileActivityComplexType[] array = new ExportCustomFormatRunFileActivityComplexType[0];
        return (ExportCustomFormatRunFileActivityComplexType[]) this._exportCustomFormatRunFileActivityList.toArray(array);
    }

    public ExportCustomFormatRunFileActivityComplexType getExportCustomFormatRunFileActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportCustomFormatRunFileActivityList.size()) {
            // The message computes size() - 1 as the upper bound, so for a 5-entry list an index
            // of 7 produces the range [0..4] in the text.
            throw new IndexOutOfBoundsException("getExportCustomFormatRunFileActivity: Index value '" + index + "' not in range [0.." + (this._exportCustomFormatRunFileActivityList.size() - 1) + "]");
        }
        // Entries keep their add order, so index 0 is the entry from the first
        // addExportCustomFormatRunFileActivity call.
        return (ExportCustomFormatRunFileActivityComplexType) _exportCustomFormatRunFileActivityList.get(index);
    }

    public int getExportCustomFormatRunFileActivityCount() {
        // Reads the live size, so a count taken before further add calls goes stale; read it again
        // after appending.
        return this._exportCustomFormatRunFileActivityList.size();
    }

    public ExportCustomFormatTimeSeriesActivityComplexType[] getExportCustomFormatTimeSeriesActivity() {
        ExportCustomFormatTimeSeriesActivityComplexType[] array = new ExportCustomFormatTimeSeriesActivityComplexType[0];
        // Each call allocates a new array, so two calls return distinct arrays even when the list
        // has not changed.
        return (ExportCustomFormatTimeSeriesActivityComplexType[]) this._exportCustomFormatTimeSeriesActivityList.toArray(array);
    }

    public ExportCustomFormatTimeSeriesActivityComplexType getExportCustomFormatTimeSeriesActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportCustomFormatTimeSeriesActivityList.size()) {
            // Both ends are checked explicitly so the caller gets this method's own message naming
            // the valid range, not the list's default exception text.
            throw new IndexOutOfBoundsException("getExportCustomFormatTimeSeriesActivity: Index value '" + index + "' not in range [0.." + (this._exportCustomFormatTimeSeriesActivityList.size() - 1) + "]");
        }
        return (ExportCustomFormatTimeSeriesActivityComplexType) _exportCustomFormatTimeSeriesActivityList.get(index);
    }

    public int getExportCustomFormatTimeSeriesActivityCount() {
        return this._exportCustomFormatTimeSeriesActivityList.size();
    }

    public ExportDataSetActivityComplexType[] getExportDataSetActivity() {
        ExportDataSetActivityComplexType[] array = new ExportDataSetActivityComplexType[0];
        // Elements appear in the array in index order, so array[i] and getExportDataSetActivity(i)
        // return the same object for every valid i.
        return (ExportDataSetActivityComplexType[]) this._exportDataSetActivityList.toArray(array);
    }

    public ExportDataSetActivityComplexType getExportDataSetActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportDataSetActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportDataSetActivity: Index value '" + index + "' not in range [0.." + (this._exportDataSetActivityList.size() - 1) + "]");
        }
        // Returns the stored reference itself, not a copy; changes made through it show up in
        // later reads of the same index.
        return (ExportDataSetActivityComplexType) _exportDataSetActivityList.get(index);
    }

    public int getExportDataSetActivityCount() {
        return this._exportDataSetActivityList.size();
    }

    public ExportLocationAreaActivityComplexType getExportLocationAreaActivity() {
        // Returns the field directly, so null here means no location-area activity has been set;
        // nothing in this class creates a default one.
        return this._exportLocationAreaActivity;
    }

    public ExportLocationAttributesCsvActivityComplexType[] getExportLocationAttributesCsvActivity() {
        ExportLocationAttributesCsvActivityComplexType[] array = new ExportLocationAttributesCsvActivityComplexType[0];
        return (ExportLocationAttributesCsvActivityComplexType[]) this._exportLocationAttributesCsvActivityList.toArray(array);
    }

    public ExportLocationAttributesCsvActivityComplexType getExportLocationAttributesCsvActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportLocationAttributesCsvActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportLocationAttributesCsvActivity: Index value '" + index + "' not in range [0.." + (this._exportLocationAttributesCsvActivityList.size() - 1) + "]");
        }
        return (ExportLocationAttributesCsvActivityComplexType) _exportLocationAttributesCsvActivityList.get(index);
    }

    public int getExportLocationAttributesCsvActivityCount() {
        // Zero both for a new instance and for one that never received a location-attributes CSV
        // activity.
        return this._exportLocationAttributesCsvActivityList.size();
    }

    public ExportMapStacksActivityComplexType[] getExportMapStacksActivity() {
        ExportMapStacksActivityComplexType[] array = new ExportMapStacksActivityComplexType[0];
        // A map-stacks list holding null entries yields an array with null in the same positions.
        return (ExportMapStacksActivityComplexType[]) this._exportMapStacksActivityList.toArray(array);
    }

    public ExportMapStacksActivityComplexType getExportMapStacksActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportMapStacksActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportMapStacksActivity: Index value '" + index + "' not in range [0.." + (this._exportMapStacksActivityList.size() - 1) + "]");
        }
        return (ExportMapStacksActivityComplexType) _exportMapStacksActivityList.get(index);
    }

    public int getExportMapStacksActivityCount() {
        return this._exportMapStacksActivityList.size();
    }

    public ExportNetcdfActivityComplexType[] getExportNetcdfActivity() {
        ExportNetcdfActivityComplexType[] array = new ExportNetcdfActivityComplexType[0];
        return (ExportNetcdfActivityComplexType[]) this._exportNetcdfActivityList.toArray(array);
    }

    public ExportNetcdfActivityComplexType getExportNetcdfActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportNetcdfActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportNetcdfActivity: Index value '" + index + "' not in range [0.." + (this._exportNetcdfActivityList.size() - 1) + "]");
        }
        return (ExportNetcdfActivityComplexType) _exportNetcdfActivityList.get(index);
    }

    public int getExportNetcdfActivityCount() {
        // Counts only the netcdf list; the single netcdf run-file activity is held separately and
        // never counted here.
        return this._exportNetcdfActivityList.size();
    }

    public ExportNetcdfRunFileActivityComplexType getExportNetcdfRunFileActivity() {
        // Null until setExportNetcdfRunFileActivity stores a value; this field holds at most one
        // activity, unlike the netcdf list.
        return this._exportNetcdfRunFileActivity;
    }

    public ExportParameterActivityComplexType[] getExportParameterActivity() {
        ExportParameterActivityComplexType[] array = new ExportParameterActivityComplexType[0];
        return (ExportParameterActivityComplexType[]) this._exportParameterActivityList.toArray(array);
    }

    public ExportParameterActivityComplexType getExportParameterActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportParameterActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportParameterActivity: Index value '" + index + "' not in range [0.." + (this._exportParameterActivityList.size() - 1) + "]");
        }
        // The cast from the raw list's Object result relies on addExportParameterActivity having
        // stored parameter activity objects.
        return (ExportParameterActivityComplexType) _exportParameterActivityList.get(index);
    }

    public int getExportParameterActivityCount() {
        return this._exportParameterActivityList.size();
    }

    public ExportPiTablesActivityComplexType[] getExportPiTablesActivity() {
        ExportPiTablesActivityComplexType[] array = new ExportPiTablesActivityComplexType[0];
        return (ExportPiTablesActivityComplexType[]) this._exportPiTablesActivityList.toArray(array);
    }

    public ExportPiTablesActivityComplexType getExportPiTablesActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportPiTablesActivityList.size()) {
            // With 2 pi-tables entries, index 2 fails the index >= size test and throws with
            // [0..1] in the message, while index 1 passes and returns the second entry.
            throw new IndexOutOfBoundsException("getExportPiTablesActivity: Index value '" + index + "' not in range [0.." + (this._exportPiTablesActivityList.size() - 1) + "]");
        }
        return (ExportPiTablesActivityComplexType) _exportPiTablesActivityList.get(index);
    }

    public int getExportPiTablesActivityCount() {
        return this._exportPiTablesActivityList.size();
    }

    public ExportTimeSeriesActivityComplexType[] getExportProfilesActivity() {
        ExportTimeSeriesActivityComplexType[] array = new ExportTimeSeriesActivityComplexType[0];
        // Produces a time-series activity array even though it reads the profiles list, because
        // both lists share that element type; getExportTimeSeriesActivity reads the other list.
        return (ExportTimeSeriesActivityComplexType[]) this._exportProfilesActivityList.toArray(array);
    }

    public ExportTimeSeriesActivityComplexType getExportProfilesActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportProfilesActivityList.size()) {
            // The bound in the message comes from the profiles list's own size, which can differ
            // from the time-series list's size.
            throw new IndexOutOfBoundsException("getExportProfilesActivity: Index value '" + index + "' not in range [0.." + (this._exportProfilesActivityList.size() - 1) + "]");
        }
        return (ExportTimeSeriesActivityComplexType) _exportProfilesActivityList.get(index);
    }

    public int getExportProfilesActivityCount() {
        return this._exportProfilesActivityList.size();
    }

    public ExportRatingCurveActivityComplexType[] getExportRatingCurveActivity() {
        ExportRatingCurveActivityComplexType[] array = new ExportRatingCurveActivityComplexType[0];
        return (ExportRatingCurveActivityComplexType[]) this._exportRatingCurveActivityList.toArray(array);
    }

    public ExportRatingCurveActivityComplexType getExportRatingCurveActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportRatingCurveActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportRatingCurveActivity: Index value '" + index + "' not in range [0.." + (this._exportRatingCurveActivityList.size() - 1) + "]");
        }
        return (ExportRatingCurveActivityComplexType) _exportRatingCurveActivityList.get(index);
    }

    public int getExportRatingCurveActivityCount() {
        return this._exportRatingCurveActivityList.size();
    }

    public ExportRunFileActivityComplexType getExportRunFileActivity() {
        // Null until setExportRunFileActivity is called; the custom-format run-file list is a
        // separate field and does not feed this getter.
        return this._exportRunFileActivity;
    }

    public ExportStateActivityComplexType[] getExportStateActivity() {
        ExportStateActivityComplexType[] array = new ExportStateActivityComplexType[0];
        return (ExportStateActivityComplexType[]) this._exportStateActivityList.toArray(array);
    }

    public ExportStateActivityComplexType getExportStateActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportStateActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportStateActivity: Index value '" + index + "' not in range [0.." + (this._exportStateActivityList.size() - 1) + "]");
        }
        return (ExportStateActivityComplexType) _exportStateActivityList.get(index);
    }

    public int getExportStateActivityCount() {
        return this._exportStateActivityList.size();
    }

    public ExportTableActivityComplexType[] getExportTableActivity() {
        ExportTableActivityComplexType[] array = new ExportTableActivityComplexType[0];
        return (ExportTableActivityComplexType[]) this._exportTableActivityList.toArray(array);
    }

    public ExportTableActivityComplexType getExportTableActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportTableActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportTableActivity: Index value '" + index + "' not in range [0.." + (this._exportTableActivityList.size() - 1) + "]");
        }
        return (ExportTableActivityComplexType) _exportTableActivityList.get(index);
    }

    public int getExportTableActivityCount() {
        return this._exportTableActivityList.size();
    }

    public ExportTimeSeriesActivityComplexType[] getExportTimeSeriesActivity() {
        ExportTimeSeriesActivityComplexType[] array = new ExportTimeSeriesActivityComplexType[0];
        return (ExportTimeSeriesActivityComplexType[]) this._exportTimeSeriesActivityList.toArray(array);
    }

    public ExportTimeSeriesActivityComplexType getExportTimeSeriesActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportTimeSeriesActivityList.size()) {
            throw new IndexOutOfBoundsException("getExportTimeSeriesActivity: Index value '" + index + "' not in range [0.." + (this._exportTimeSeriesActivityList.size() - 1) + "]");
        }
        // Reads from the time-series list only; an entry added through addExportProfilesActivity
        // is never returned here.
        return (ExportTimeSeriesActivityComplexType) _exportTimeSeriesActivityList.get(index);
    }

    public int getExportTimeSeriesActivityCount() {
        return this._exportTimeSeriesActivityList.size();
    }

    public void setExportAreaSelectionActivity(final ExportAreaSelectionActivityComplexType exportAreaSelectionActivity) {
        // Replaces any earlier area-selection activity outright, so this instance no longer refers
        // to the previous object; passing null clears the field.
        this._exportAreaSelectionActivity = exportAreaSelectionActivity;
    }

    public void setExportLocationAreaActivity(final ExportLocationAreaActivityComplexType exportLocationAreaActivity) {
        // Stores the given reference as is, without a copy, so later changes to that object are
        // seen through getExportLocationAreaActivity.
        this._exportLocationAreaActivity = exportLocationAreaActivity;
    }

    public void setExportNetcdfRunFileActivity(final ExportNetcdfRunFileActivityComplexType exportNetcdfRunFileActivity) {
        // Setting this does not touch the netcdf list; the list and this field hold different
        // types and are read by different getters.
        this._exportNetcdfRunFileActivity = exportNetcdfRunFileActivity;
    }

    public void setExportRunFileActivity(final ExportRunFileActivityComplexType exportRunFileActivity) {
        // Calling this twice keeps only the second value; no list backs this field, so earlier
        // run-file activities are not retained.
        this._exportRunFileActivity = exportRunFileActivity;
    }

}
