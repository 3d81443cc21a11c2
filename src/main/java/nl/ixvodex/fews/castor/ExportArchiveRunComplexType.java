package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;

/**
 * Class ExportArchiveRunComplexType.
 * 
 */
public class ExportArchiveRunComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     */
    private java.util.ArrayList _workflowList;

    /**
     * Flag whether or not the exported files can be found on the
     * file system (default=false)
     */
    private boolean _exportToFile = false;

    /**
     * keeps track of state for field: _exportToFile
     */
    private boolean _has_exportToFile;

    /**
     * Flag whether or not the exported data can be found in the
     * database (default=false)
     */
    private boolean _exportToDatabase = false;

    /**
     * keeps track of state for field: _exportToDatabase
     */
    private boolean _has_exportToDatabase;

    /**
     * The archivePeriod is independent of the Fews settings (for
     * the warm state period) and can be used to export data,
     * generated after the warm pull/current time, which are needed
     * for a warm state run module, needing a specific warm state
     * period.
     */
    private RelativePeriodComplexType _archivePeriod;

    /**
     * The overruling period defines the period that is used to
     * override the parameter time options in the
     * timeSeriesDataSet. If it is not set, data will not be
     * archived based on the data time, but rather be archived
     * based on the modification time.
     */
    private RelativePeriodComplexType _overrulingPeriod;

    /**
     * Exclude archiving time series that contain no data within
     * the period from archive date minus specified relative period
     * and archive date plus specified relative period. Is
     * typically used to exclude sa-timeseries. For instance, when
     * excludeTimeSeriesExpiringWithin is set to "P1D", only
     * time-series with data in the period from archive date minus
     * 1 days and archive data plus 1 day are archived.
     */
    private TimeSpanComplexType _excludeTimeSeriesExpiringWithin;

    /**
     * onlyApproved indicates that only 'approved' data are
     * included in the export. Default value TRUE.
     */
    private boolean _onlyApproved = true;

    /**
     * keeps track of state for field: _onlyApproved
     */
    private boolean _has_onlyApproved;

    /**
     * Define the type of archive that should be used, defaults to
     * ArchiveFiles.
     */
    private ArchiveTypeStringType _archiveType;

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     */
    private java.util.ArrayList _logEventConstraintList;

    /**
     * field 'description'.
     */
    private String _description;

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     */
    private java.util.ArrayList _includeModuleInstanceIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportArchiveRunComplexType() {
        // The three lists are created here and never replaced, so add, size, clear and the
        // enumerators never meet a null list. An empty list is the unset state; the field docs
        // read an empty workflow, log event or module instance list as no restriction.
        super();
        // The fields are declared as raw ArrayList, so these type arguments are not checked on
        // later use. The typed add and set methods of this class are what keep each list to one
        // element type, and the casts in the getters depend on that.
        this._workflowList = new ArrayList<String>();
        this._logEventConstraintList = new ArrayList<LogEventConstraintComplexType>();
        this._includeModuleInstanceIdList = new ArrayList<String>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vIncludeModuleInstanceId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIncludeModuleInstanceId(
            final String vIncludeModuleInstanceId)
    throws IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null, and a null added here comes back as a null
        // entry from both getters. Appending never throws IndexOutOfBoundsException despite the
        // declared clause.
        this._includeModuleInstanceIdList.add(vIncludeModuleInstanceId);
    }

    /**
     * 
     * 
     * @param index
     * @param vIncludeModuleInstanceId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIncludeModuleInstanceId(
            final int index,
            final String vIncludeModuleInstanceId)
    throws IndexOutOfBoundsException {
        // Inserts before the element now at index, shifting later ones up. Valid indexes run from
        // 0 to size inclusive: with two entries, index 2 appends and index 3 makes ArrayList throw
        // IndexOutOfBoundsException.
        this._includeModuleInstanceIdList.add(index, vIncludeModuleInstanceId);
    }

    /**
     * 
     * 
     * @param vLogEventConstraint
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogEventConstraint(
            final LogEventConstraintComplexType vLogEventConstraint)
    throws IndexOutOfBoundsException {
        this._logEventConstraintList.add(vLogEventConstraint);
    }

    /**
     * 
     * 
     * @param index
     * @param vLogEventConstraint
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLogEventConstraint(
            final int index,
            final LogEventConstraintComplexType vLogEventConstraint)
    throws IndexOutOfBoundsException {
        // Same insertion rule as the other indexed add: 0 to size inclusive. Later constraints
        // shift up by one, so their positions in getLogEventConstraint(int) change.
        this._logEventConstraintList.add(index, vLogEventConstraint);
    }

    /**
     * 
     * 
     * @param vWorkflow
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflow(
            final String vWorkflow)
    throws IndexOutOfBoundsException {
        this._workflowList.add(vWorkflow);
    }

    /**
     * 
     * 
     * @param index
     * @param vWorkflow
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflow(
            final int index,
            final String vWorkflow)
    throws IndexOutOfBoundsException {
        this._workflowList.add(index, vWorkflow);
    }

    public void clearIncludeModuleInstanceId(
    ) {
        this._includeModuleInstanceIdList.clear();
    }

    public void clearLogEventConstraint(
    ) {
        this._logEventConstraintList.clear();
    }

    public void clearWorkflow(
    ) {
        this._workflowList.clear();
    }

    public void deleteExportToDatabase(
    ) {
        // Only the has flag is cleared; the stored value is left alone. After
        // setExportToDatabase(true) and then this call, hasExportToDatabase() is false while
        // getExportToDatabase() still returns true.
        this._has_exportToDatabase= false;
    }

    public void deleteExportToFile(
    ) {
        this._has_exportToFile= false;
    }

    public void deleteOnlyApproved(
    ) {
        // As with the other delete methods, the value stays. Since onlyApproved starts true, a
        // value never set, or set and then deleted, may still read true with hasOnlyApproved()
        // false.
        this._has_onlyApproved= false;
    }

    /**
     * Method enumerateIncludeModuleInstanceId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateIncludeModuleInstanceId(
    ) {
        // The enumeration wraps a live iterator over the list, not a copy. Adding, removing or
        // clearing while it is in use can make its next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._includeModuleInstanceIdList.iterator());
    }

    /**
     * Method enumerateLogEventConstraint.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLogEventConstraint(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._logEventConstraintList.iterator());
    }

    /**
     * Method enumerateWorkflow.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateWorkflow(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._workflowList.iterator());
    }

    /**
     * Returns the value of field 'archivePeriod'. The field
     * 'archivePeriod' has the following description: The
     * archivePeriod is independent of the Fews settings (for the
     * warm state period) and can be used to export data, generated
     * after the warm pull/current time, which are needed for a
     * warm state run module, needing a specific warm state period.
     * 
     * @return the value of field 'archivePeriod'.
     */
    public RelativePeriodComplexType getArchivePeriod(
    ) {
        return this._archivePeriod;
    }

    /**
     * Returns the value of field 'archiveType'. The field
     * 'archiveType' has the following description: Define the
     * type of archive that should be used, defaults to
     * ArchiveFiles.
     * 
     * @return the value of field 'archiveType'.
     */
    public ArchiveTypeStringType getArchiveType(
    ) {
        // Returns null when never set; the ArchiveFiles default named above is not filled in by
        // this class.
        return this._archiveType;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'description'.
     */
    public String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'excludeTimeSeriesExpiringWithin'
     * . The field 'excludeTimeSeriesExpiringWithin' has the
     * following description: Exclude archiving time series that
     * contain no data within the period from archive date minus
     * specified relative period and archive date plus specified
     * relative period. Is typically used to exclude sa-timeseries.
     * For instance, when excludeTimeSeriesExpiringWithin is set to
     * "P1D", only time-series with data in the period from archive
     * date minus 1 days and archive data plus 1 day are archived.
     * 
     * @return the value of field 'excludeTimeSeriesExpiringWithin'
     * .
     */
    public TimeSpanComplexType getExcludeTimeSeriesExpiringWithin(
    ) {
        // A worked example of the window: with P1D and an archive date on day 10, a series needs
        // data between day 9 and day 11, a span of two days. Returns null when never set.
        return this._excludeTimeSeriesExpiringWithin;
    }

    /**
     * Returns the value of field 'exportToDatabase'. The field
     * 'exportToDatabase' has the following description: Flag
     * whether or not the exported data can be found in the
     * database (default=false)
     * 
     * @return the value of field 'exportToDatabase'.
     */
    public boolean getExportToDatabase(
    ) {
        // Returns false when never set, which cannot be told apart from an explicit false without
        // hasExportToDatabase().
        return this._exportToDatabase;
    }

    /**
     * Returns the value of field 'exportToFile'. The field
     * 'exportToFile' has the following description: Flag whether
     * or not the exported files can be found on the file system
     * (default=false)
     * 
     * @return the value of field 'exportToFile'.
     */
    public boolean getExportToFile(
    ) {
        return this._exportToFile;
    }

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     * 
     * 
     * @param index
     * @return the value of the vIncludeModuleInstanceId at the
     * given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getIncludeModuleInstanceId(
            final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._includeModuleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Within this class only String values are put in this list, so the cast does not fail for
        // them.
        return (String) _includeModuleInstanceIdList.get(index);
    }

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     * 
     * 
     * @return this collection as an Array
     */
    public String[] getIncludeModuleInstanceId(
    ) {
        // Builds a new array on each call, so writing into it does not change the list. An empty
        // list gives a zero-length array, never null.
        int size = this._includeModuleInstanceIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _includeModuleInstanceIdList.get(index);
        }
        return mArray;
    }

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     * 
     * 
     * @return the size of this collection
     */
    public int getIncludeModuleInstanceIdCount(
    ) {
        return this._includeModuleInstanceIdList.size();
    }

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param index
     * @return the value of the vLogEventConstraint at the given
     * index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public LogEventConstraintComplexType getLogEventConstraint(
            final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._logEventConstraintList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LogEventConstraintComplexType) _logEventConstraintList.get(index);
    }

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @return this collection as an Array
     */
    public LogEventConstraintComplexType[] getLogEventConstraint(
    ) {
        // The array is new, but its elements are the stored constraint objects themselves, so
        // changing one of them changes this object's entry too.
        int size = this._logEventConstraintList.size();
        LogEventConstraintComplexType[] mArray = new LogEventConstraintComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LogEventConstraintComplexType) _logEventConstraintList.get(index);
        }
        return mArray;
    }

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @return the size of this collection
     */
    public int getLogEventConstraintCount(
    ) {
        return this._logEventConstraintList.size();
    }

    /**
     * Returns the value of field 'onlyApproved'. The field
     * 'onlyApproved' has the following description: onlyApproved
     * indicates that only 'approved' data are included in the
     * export. Default value TRUE.
     * 
     * @return the value of field 'onlyApproved'.
     */
    public boolean getOnlyApproved(
    ) {
        return this._onlyApproved;
    }

    /**
     * Returns the value of field 'overrulingPeriod'. The field
     * 'overrulingPeriod' has the following description: The
     * overruling period defines the period that is used to
     * override the parameter time options in the
     * timeSeriesDataSet. If it is not set, data will not be
     * archived based on the data time, but rather be archived
     * based on the modification time.
     * 
     * @return the value of field 'overrulingPeriod'.
     */
    public RelativePeriodComplexType getOverrulingPeriod(
    ) {
        return this._overrulingPeriod;
    }

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param index
     * @return the value of the vWorkflow at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getWorkflow(
            final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _workflowList.get(index);
    }

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @return this collection as an Array
     */
    public String[] getWorkflow(
    ) {
        int size = this._workflowList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _workflowList.get(index);
        }
        return mArray;
    }

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @return the size of this collection
     */
    public int getWorkflowCount(
    ) {
        // Use this for a size check instead of getWorkflow(), which builds a new array on each
        // call.
        return this._workflowList.size();
    }

    /**
     * Method hasExportToDatabase.
     * 
     * @return true if exportToDatabase has been set
     */
    public boolean hasExportToDatabase(
    ) {
        // False until a setter runs, even though the field already holds its default; this is how
        // an explicit value is told apart from the default.
        return this._has_exportToDatabase;
    }

    /**
     * Method hasExportToFile.
     * 
     * @return true if exportToFile has been set
     */
    public boolean hasExportToFile(
    ) {
        return this._has_exportToFile;
    }

    /**
     * Method hasOnlyApproved.
     * 
     * @return true if onlyApproved has been set
     */
    public boolean hasOnlyApproved(
    ) {
        return this._has_onlyApproved;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is dropped; call validate()
            // directly to see why. Runtime exceptions from the validator are not caught and still
            // propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vIncludeModuleInstanceId
     * @return true if the object was removed from the collection.
     */
    public boolean removeIncludeModuleInstanceId(
            final String vIncludeModuleInstanceId) {
        // Removes only the first element that is equal by equals; for ["a", "b", "a"], removing
        // "a" leaves ["b", "a"]. Returns false and changes nothing when no element matches.
        boolean removed = _includeModuleInstanceIdList.remove(vIncludeModuleInstanceId);
        return removed;
    }

    /**
     * 
     * 
     * @param vLogEventConstraint
     * @return true if the object was removed from the collection.
     */
    public boolean removeLogEventConstraint(
            final LogEventConstraintComplexType vLogEventConstraint) {
        // Matching uses the equals of LogEventConstraintComplexType, so whether a distinct
        // instance matches depends on that type's equals.
        boolean removed = _logEventConstraintList.remove(vLogEventConstraint);
        return removed;
    }

    /**
     * 
     * 
     * @param vWorkflow
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflow(
            final String vWorkflow) {
        boolean removed = _workflowList.remove(vWorkflow);
        return removed;
    }

    /**
     * Sets the value of field 'archivePeriod'. The field
     * 'archivePeriod' has the following description: The
     * archivePeriod is independent of the Fews settings (for the
     * warm state period) and can be used to export data, generated
     * after the warm pull/current time, which are needed for a
     * warm state run module, needing a specific warm state period.
     * 
     * @param archivePeriod the value of field 'archivePeriod'.
     */
    public void setArchivePeriod(
            final RelativePeriodComplexType archivePeriod) {
        this._archivePeriod = archivePeriod;
    }

    /**
     * Sets the value of field 'archiveType'. The field
     * 'archiveType' has the following description: Define the
     * type of archive that should be used, defaults to
     * ArchiveFiles.
     * 
     * @param archiveType the value of field 'archiveType'.
     */
    public void setArchiveType(
            final ArchiveTypeStringType archiveType) {
        this._archiveType = archiveType;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final String description) {
        // Stored as given; null and an empty string are both accepted without checks.
        this._description = description;
    }

    /**
     * Sets the value of field 'excludeTimeSeriesExpiringWithin'.
     * The field 'excludeTimeSeriesExpiringWithin' has the
     * following description: Exclude archiving time series that
     * contain no data within the period from archive date minus
     * specified relative period and archive date plus specified
     * relative period. Is typically used to exclude sa-timeseries.
     * For instance, when excludeTimeSeriesExpiringWithin is set to
     * "P1D", only time-series with data in the period from archive
     * date minus 1 days and archive data plus 1 day are archived.
     * 
     * @param excludeTimeSeriesExpiringWithin the value of field
     * 'excludeTimeSeriesExpiringWithin'.
     */
    public void setExcludeTimeSeriesExpiringWithin(
            final TimeSpanComplexType excludeTimeSeriesExpiringWithin) {
        this._excludeTimeSeriesExpiringWithin = excludeTimeSeriesExpiringWithin;
    }

    /**
     * Sets the value of field 'exportToDatabase'. The field
     * 'exportToDatabase' has the following description: Flag
     * whether or not the exported data can be found in the
     * database (default=false)
     * 
     * @param exportToDatabase the value of field 'exportToDatabase'
     */
    public void setExportToDatabase(
            final boolean exportToDatabase) {
        this._exportToDatabase = exportToDatabase;
        // The has flag is set even when the value equals the default, so
        // setExportToDatabase(false) leaves the value unchanged but makes hasExportToDatabase()
        // true.
        this._has_exportToDatabase = true;
    }

    /**
     * Sets the value of field 'exportToFile'. The field
     * 'exportToFile' has the following description: Flag whether
     * or not the exported files can be found on the file system
     * (default=false)
     * 
     * @param exportToFile the value of field 'exportToFile'.
     */
    public void setExportToFile(
            final boolean exportToFile) {
        this._exportToFile = exportToFile;
        this._has_exportToFile = true;
    }

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     * 
     * 
     * @param index
     * @param vIncludeModuleInstanceId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setIncludeModuleInstanceId(
            final int index,
            final String vIncludeModuleInstanceId)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._includeModuleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        this._includeModuleInstanceIdList.set(index, vIncludeModuleInstanceId);
    }

    /**
     * The moduleInstances do not have to be specified. If no
     * moduleInstance is specified all run information is exported.
     * This is useful to archive TriggeredRtcToolsComplete run
     * information.
     * 
     * 
     * @param vIncludeModuleInstanceIdArray
     */
    public void setIncludeModuleInstanceId(
            final String[] vIncludeModuleInstanceIdArray) {
        //-- copy array
        _includeModuleInstanceIdList.clear();

        // The list was cleared just before this loop, so a null array throws NullPointerException
        // here with the list already empty. Elements are copied one by one, so later writes into
        // the array do not reach the list.
        for (int i = 0; i < vIncludeModuleInstanceIdArray.length; i++) {
            this._includeModuleInstanceIdList.add(vIncludeModuleInstanceIdArray[i]);
        }
    }

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param index
     * @param vLogEventConstraint
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLogEventConstraint(
            final int index,
            final LogEventConstraintComplexType vLogEventConstraint)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._logEventConstraintList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._logEventConstraintList.set(index, vLogEventConstraint);
    }

    /**
     * The log events do not have to be specified. If no log events
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param vLogEventConstraintArray
     */
    public void setLogEventConstraint(
            final LogEventConstraintComplexType[] vLogEventConstraintArray) {
        //-- copy array
        _logEventConstraintList.clear();

        for (int i = 0; i < vLogEventConstraintArray.length; i++) {
            // Only the references are copied: the constraint objects in the array are the same
            // ones now held in the list.
            this._logEventConstraintList.add(vLogEventConstraintArray[i]);
        }
    }

    /**
     * Sets the value of field 'onlyApproved'. The field
     * 'onlyApproved' has the following description: onlyApproved
     * indicates that only 'approved' data are included in the
     * export. Default value TRUE.
     * 
     * @param onlyApproved the value of field 'onlyApproved'.
     */
    public void setOnlyApproved(
            final boolean onlyApproved) {
        this._onlyApproved = onlyApproved;
        // onlyApproved starts true, so setOnlyApproved(true) changes only the has flag, from false
        // to true.
        this._has_onlyApproved = true;
    }

    /**
     * Sets the value of field 'overrulingPeriod'. The field
     * 'overrulingPeriod' has the following description: The
     * overruling period defines the period that is used to
     * override the parameter time options in the
     * timeSeriesDataSet. If it is not set, data will not be
     * archived based on the data time, but rather be archived
     * based on the modification time.
     * 
     * @param overrulingPeriod the value of field 'overrulingPeriod'
     */
    public void setOverrulingPeriod(
            final RelativePeriodComplexType overrulingPeriod) {
        this._overrulingPeriod = overrulingPeriod;
    }

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param index
     * @param vWorkflow
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWorkflow(
            final int index,
            final String vWorkflow)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._workflowList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._workflowList.set(index, vWorkflow);
    }

    /**
     * The workflows do not have to be specified. If no workflows
     * are specified, all events will be archived that fulfill the
     * constraints.
     * 
     * 
     * @param vWorkflowArray
     */
    public void setWorkflow(
            final String[] vWorkflowArray) {
        //-- copy array
        _workflowList.clear();

        for (int i = 0; i < vWorkflowArray.length; i++) {
            // A workflow named twice in the array is kept twice; nothing here drops duplicates.
            this._workflowList.add(vWorkflowArray[i]);
        }
    }

    /**
     * Method unmarshalExportArchiveRunComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportArchiveRunComplexType
     */
    public static nl.ixvodex.fews.castor.ExportArchiveRunComplexType unmarshalExportArchiveRunComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static. The class literal tells the Castor Unmarshaller which type to build from the
        // reader, and the cast matches that type.
        return (nl.ixvodex.fews.castor.ExportArchiveRunComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportArchiveRunComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call, so no state carries over between checks.
        validator.validate(this);
    }

}
