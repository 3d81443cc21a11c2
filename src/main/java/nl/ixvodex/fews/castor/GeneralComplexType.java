/*
 * Holds the general settings of an adapter run as read from XML by Castor. These are directories,
 * id maps, unit conversion ids, format strings, a time zone, a model time step, a missing value,
 * and two ordered lists of dump directories and date-time formats. Text and object settings stay
 * null until set, except the PI version and the in-memory transfer setting, which start with
 * defaults. Each of the five primitive settings pairs its value with a has-flag: the setter stores
 * the value and raises the flag, and the matching delete method lowers only the flag. Both lists
 * are created in the constructor and changed through the add, set, remove and clear methods.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.PiVersionString;

public class GeneralComplexType implements java.io.Serializable {
    private String _description;
    /**
     * The default PI version comes from PiVersionString.valueOf("1.2"), and the constructor
     * applies the same value again through setPiVersion.
     */
    private PiVersionString _piVersion = PiVersionString.valueOf("1.2");
    /**
     * Held as text rather than as a boolean, with "false" as its default until
     * setInMemoryFileTransfer replaces it.
     */
    private String _inMemoryFileTransfer = "false";
    private String _rootDir;
    private String _workDir;
    private String _exportDir;
    private String _exportDataSetDir;
    /**
     * Starts as false with its has-flag also false, so the getter returns false whether or not a
     * value was ever read.
     */
    private boolean _updateExportDataSetDirOnlyOnChange = false;
    private boolean _has_updateExportDataSetDirOnlyOnChange;
    private boolean _purgeExportDataSetDirOnUpdate = false;
    private boolean _has_purgeExportDataSetDirOnUpdate;
    private String _exportIdMap;
    private String _exportUnitConversionsId;
    private String _importDir;
    private String _importIdMap;
    private String _importUnitConversionsId;
    private String _dumpFileDir;
    /**
     * Holds String entries; getDumpDir casts each element to String.
     */
    private ArrayList _dumpDirList;
    private String _diagnosticFile;
    /**
     * Reads 0.0 until set; hasMissVal tells a stored 0.0 apart from an unset value.
     */
    private double _missVal;
    private boolean _has_missVal;
    private boolean _convertDatum = false;
    private boolean _has_convertDatum;
    private TimeZoneComplexType _timeZone;
    private String _time0Format;
    private String _startDateTimeFormat;
    private String _endDateTimeFormat;
    /**
     * Holds GeneralAdapterDateFormatComplexType entries in document order.
     */
    private ArrayList _dateTimeFormatList;
    /**
     * Reads 0 until set; hasEnsembleMemberCount says whether a count was given.
     */
    private int _ensembleMemberCount;
    private boolean _has_ensembleMemberCount;
    private TimeStepComplexType _modelTimeStep;

    /**
     * Creates both lists so the list methods never meet a null list, and applies the two text
     * defaults through their setters.
     */
    public GeneralComplexType() {
        super();
        setPiVersion(PiVersionString.valueOf("1.2"));
        setInMemoryFileTransfer("false");
        this._dumpDirList = new ArrayList();
        this._dateTimeFormatList = new ArrayList();
    }

    public void addDateTimeFormat(GeneralAdapterDateFormatComplexType vDateTimeFormat) throws IndexOutOfBoundsException {
        this._dateTimeFormatList.add(vDateTimeFormat);
    }

    /**
     * Inserts before the index and shifts later entries up. ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the current count.
     */
    public void addDateTimeFormat(int index, GeneralAdapterDateFormatComplexType vDateTimeFormat) throws IndexOutOfBoundsException {
        this._dateTimeFormatList.add(index, vDateTimeFormat);
    }

    public void addDumpDir(String vDumpDir) throws IndexOutOfBoundsException {
        this._dumpDirList.add(vDumpDir);
    }

    public void addDumpDir(int index, String vDumpDir) throws IndexOutOfBoundsException {
        this._dumpDirList.add(index, vDumpDir);
    }

    public void clearDateTimeFormat() {
        this._dateTimeFormatList.clear();
    }

    public void clearDumpDir() {
        this._dumpDirList.clear();
    }

    /**
     * Lowers only the flag and leaves the stored value as it was, so getConvertDatum can still
     * return true after this call while hasConvertDatum returns false.
     */
    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }

    public void deleteEnsembleMemberCount() {
        this._has_ensembleMemberCount = false;
    }

    /**
     * Example: after setMissVal(-999.0) and then deleteMissVal(), hasMissVal() is false but
     * getMissVal() still returns -999.0.
     */
    public void deleteMissVal() {
        this._has_missVal = false;
    }

    public void deletePurgeExportDataSetDirOnUpdate() {
        this._has_purgeExportDataSetDirOnUpdate = false;
    }

    public void deleteUpdateExportDataSetDirOnlyOnChange() {
        this._has_updateExportDataSetDirOnlyOnChange = false;
    }

    /**
     * Walks a live iterator over the list, so changing the list during the walk makes the next
     * step throw ConcurrentModificationException.
     */
    public Enumeration enumerateDateTimeFormat() {
        return new org.exolab.castor.util.IteratorEnumeration(this._dateTimeFormatList.iterator());
    }

    public Enumeration enumerateDumpDir() {
        return new org.exolab.castor.util.IteratorEnumeration(this._dumpDirList.iterator());
    }

    public boolean getConvertDatum() {
        return this._convertDatum;
    }

    public GeneralAdapterDateFormatComplexType getDateTimeFormat(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._dateTimeFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (GeneralAdapterDateFormatComplexType) _dateTimeFormatList.get(index);
    }

    /**
     * Builds a new array holding the same references in list order; an empty list gives an array
     * of length 0.
     */
    public GeneralAdapterDateFormatComplexType[] getDateTimeFormat() {
        int size = this._dateTimeFormatList.size();
        GeneralAdapterDateFormatComplexType[] mArray = new GeneralAdapterDateFormatComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (GeneralAdapterDateFormatComplexType) this._dateTimeFormatList.get(index);
        }
        return mArray;
    }

    public int getDateTimeFormatCount() {
        return this._dateTimeFormatList.size();
    }

    public String getDescription() {
        return this._description;
    }

    public String getDiagnosticFile() {
        return this._diagnosticFile;
    }

    public String getDumpDir(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._dumpDirList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _dumpDirList.get(index);
    }

    /**
     * Returns a new array, so writing into it does not change the list.
     */
    public String[] getDumpDir() {
        int size = this._dumpDirList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._dumpDirList.get(index);
        }
        return mArray;
    }

    public int getDumpDirCount() {
        return this._dumpDirList.size();
    }

    public String getDumpFileDir() {
        return this._dumpFileDir;
    }

    public String getEndDateTimeFormat() {
        return this._endDateTimeFormat;
    }

    public int getEnsembleMemberCount() {
        return this._ensembleMemberCount;
    }

    public String getExportDataSetDir() {
        return this._exportDataSetDir;
    }

    public String getExportDir() {
        return this._exportDir;
    }

    public String getExportIdMap() {
        return this._exportIdMap;
    }

    public String getExportUnitConversionsId() {
        return this._exportUnitConversionsId;
    }

    public String getImportDir() {
        return this._importDir;
    }

    public String getImportIdMap() {
        return this._importIdMap;
    }

    public String getImportUnitConversionsId() {
        return this._importUnitConversionsId;
    }

    /**
     * Returns the text exactly as stored; this class does not limit it to "true" or "false".
     */
    public String getInMemoryFileTransfer() {
        return this._inMemoryFileTransfer;
    }

    public double getMissVal() {
        return this._missVal;
    }

    public TimeStepComplexType getModelTimeStep() {
        return this._modelTimeStep;
    }

    public PiVersionString getPiVersion() {
        return this._piVersion;
    }

    public boolean getPurgeExportDataSetDirOnUpdate() {
        return this._purgeExportDataSetDirOnUpdate;
    }

    public String getRootDir() {
        return this._rootDir;
    }

    public String getStartDateTimeFormat() {
        return this._startDateTimeFormat;
    }

    public String getTime0Format() {
        return this._time0Format;
    }

    public TimeZoneComplexType getTimeZone() {
        return this._timeZone;
    }

    public boolean getUpdateExportDataSetDirOnlyOnChange() {
        return this._updateExportDataSetDirOnlyOnChange;
    }

    public String getWorkDir() {
        return this._workDir;
    }

    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    public boolean hasEnsembleMemberCount() {
        return this._has_ensembleMemberCount;
    }

    public boolean hasMissVal() {
        return this._has_missVal;
    }

    public boolean hasPurgeExportDataSetDirOnUpdate() {
        return this._has_purgeExportDataSetDirOnUpdate;
    }

    public boolean hasUpdateExportDataSetDirOnlyOnChange() {
        return this._has_updateExportDataSetDirOnlyOnChange;
    }

    /**
     * Turns a ValidationException from validate into false; other exceptions are not caught.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Hands the object to Castor's static Marshaller, which declares ValidationException besides
     * MarshalException for content that breaks the rules.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeDateTimeFormat(GeneralAdapterDateFormatComplexType vDateTimeFormat) {
        boolean removed = _dateTimeFormatList.remove(vDateTimeFormat);
        return removed;
    }

    /**
     * Removes the first entry that String.equals matches and returns false when none does.
     */
    public boolean removeDumpDir(String vDumpDir) {
        boolean removed = _dumpDirList.remove(vDumpDir);
        return removed;
    }

    /**
     * Stores the value and raises the has-flag, so the setting counts as present even when it
     * equals the false default.
     */
    public void setConvertDatum(boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    public void setDateTimeFormat(int index, GeneralAdapterDateFormatComplexType vDateTimeFormat) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dateTimeFormatList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._dateTimeFormatList.set(index, vDateTimeFormat);
    }

    /**
     * Clears the list, then copies the array in order. An empty array leaves an empty list, and a
     * null array throws NullPointerException after the clear.
     */
    public void setDateTimeFormat(GeneralAdapterDateFormatComplexType[] vDateTimeFormatArray) {
        //-- copy array
        _dateTimeFormatList.clear();

        for (int i = 0; i < vDateTimeFormatArray.length; i++) {
            this._dateTimeFormatList.add(vDateTimeFormatArray[i]);
        }
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setDiagnosticFile(String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    public void setDumpDir(int index, String vDumpDir) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dumpDirList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._dumpDirList.set(index, vDumpDir);
    }

    /**
     * Same replace-all steps for dump directories: clear first, then copy in array order.
     */
    public void setDumpDir(String[] vDumpDirArray) {
        //-- copy array
        _dumpDirList.clear();

        for (int i = 0; i < vDumpDirArray.length; i++) {
            this._dumpDirList.add(vDumpDirArray[i]);
        }
    }

    public void setDumpFileDir(String dumpFileDir) {
        this._dumpFileDir = dumpFileDir;
    }

    public void setEndDateTimeFormat(String endDateTimeFormat) {
        this._endDateTimeFormat = endDateTimeFormat;
    }

    /**
     * Any int is accepted; this class checks no range for the member count.
     */
    public void setEnsembleMemberCount(int ensembleMemberCount) {
        this._ensembleMemberCount = ensembleMemberCount;
        this._has_ensembleMemberCount = true;
    }

    public void setExportDataSetDir(String exportDataSetDir) {
        this._exportDataSetDir = exportDataSetDir;
    }

    public void setExportDir(String exportDir) {
        this._exportDir = exportDir;
    }

    public void setExportIdMap(String exportIdMap) {
        this._exportIdMap = exportIdMap;
    }

    public void setExportUnitConversionsId(String exportUnitConversionsId) {
        this._exportUnitConversionsId = exportUnitConversionsId;
    }

    public void setImportDir(String importDir) {
        this._importDir = importDir;
    }

    public void setImportIdMap(String importIdMap) {
        this._importIdMap = importIdMap;
    }

    public void setImportUnitConversionsId(String importUnitConversionsId) {
        this._importUnitConversionsId = importUnitConversionsId;
    }

    public void setInMemoryFileTransfer(String inMemoryFileTransfer) {
        this._inMemoryFileTransfer = inMemoryFileTransfer;
    }

    public void setMissVal(double missVal) {
        this._missVal = missVal;
        this._has_missVal = true;
    }

    public void setModelTimeStep(TimeStepComplexType modelTimeStep) {
        this._modelTimeStep = modelTimeStep;
    }

    public void setPiVersion(PiVersionString piVersion) {
        this._piVersion = piVersion;
    }

    public void setPurgeExportDataSetDirOnUpdate(boolean purgeExportDataSetDirOnUpdate) {
        this._purgeExportDataSetDirOnUpdate = purgeExportDataSetDirOnUpdate;
        this._has_purgeExportDataSetDirOnUpdate = true;
    }

    public void setRootDir(String rootDir) {
        this._rootDir = rootDir;
    }

    public void setStartDateTimeFormat(String startDateTimeFormat) {
        this._startDateTimeFormat = startDateTimeFormat;
    }

    public void setTime0Format(String time0Format) {
        this._time0Format = time0Format;
    }

    public void setTimeZone(TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

    public void setUpdateExportDataSetDirOnlyOnChange(boolean updateExportDataSetDirOnlyOnChange) {
        this._updateExportDataSetDirOnlyOnChange = updateExportDataSetDirOnlyOnChange;
        this._has_updateExportDataSetDirOnlyOnChange = true;
    }

    public void setWorkDir(String workDir) {
        this._workDir = workDir;
    }

    /**
     * Reads a complete document from the reader with Castor's Unmarshaller and casts the result to
     * this type.
     */
    public static GeneralComplexType unmarshalGeneralComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (GeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralComplexType.class, reader);
    }

    /**
     * Creates a fresh Validator on each call, which throws ValidationException when the content
     * breaks its rules.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
