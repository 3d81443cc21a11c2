/*
 * Holds the metadata of one archived simulation as a Castor-bound bean. It carries single-valued
 * settings such as the version, the area and source ids, the creation time and the time-series
 * type, optional modifier, what-if, report and state blocks, and an ordered list of netcdf
 * entries. Plain setters and getters store and return the references they are given. The list is
 * the only collection and is managed through the add, set, remove, clear, count and enumerate
 * methods. Marshalling, unmarshalling and validation hand the object to Castor, which reads its
 * layout from SimulationMetaDataComplexTypeDescriptor, whose handlers call back into these getters
 * and setters.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;

import org.exolab.castor.util.IteratorEnumeration;

/**
 * Serializable lets instances also travel by Java serialization, which succeeds only if every
 * referenced value is serializable as well.
 */
public class SimulationMetaDataComplexType implements Serializable {
    private MetaDataVersionType _version;
    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;
    private RunInfoFileComplexType _runInfo;
    private String _areaId;
    private String _sourceId;
    private DateTimeComplexType _creationTime;
    private ArchiveTimeSeriesType _timeSeriesType;
    /**
     * Raw list of SimulationNetcdfComplexType in document order; it starts empty and is never
     * reassigned, only changed in content, so counts, arrays and enumerations all read the same
     * list.
     */
    private ArrayList _netcdfList = new ArrayList();
    private AppliedModifiersComplexType _modifiers;
    private AppliedWhatIfComplexType _whatIf;
    private GeneratedReportsComplexType _reports;
    private ModuleStatesComplexType _states;

    public void addNetcdf(
            final SimulationNetcdfComplexType vSimulationNetcdf)
            throws IndexOutOfBoundsException {
        // Appends at the end; null and duplicate entries are accepted because no check is made.
        _netcdfList.add(vSimulationNetcdf);
    }

    public void addNetcdf(
            final int index,
            final SimulationNetcdfComplexType vSimulationNetcdf)
            throws IndexOutOfBoundsException {
        // Inserts before the entry at index and shifts later entries right; the index may equal
        // the count, so with 2 entries index 2 appends and index 3 throws
        // IndexOutOfBoundsException from the list.
        _netcdfList.add(index, vSimulationNetcdf);
    }

    public void clearNetcdf() {
        _netcdfList.clear();
    }

    public Enumeration enumerateNetcdf() {
        // Walks the live list through its own iterator rather than a snapshot, so it reflects the
        // list as it stands while enumerating.
        return new IteratorEnumeration(_netcdfList.iterator());
    }

    public String getAreaId() {
        return _areaId;
    }

    public DateTimeComplexType getCreationTime() {
        return _creationTime;
    }

    public AppliedModifiersComplexType getModifiers() {
        return _modifiers;
    }

    public SimulationNetcdfComplexType getNetcdf(final int index)
            throws IndexOutOfBoundsException {
        // Any index outside 0 to count-1 ends in IndexOutOfBoundsException: negatives fail this
        // check and larger ones fail in the list's get. The cast restores the element type that
        // the raw list loses.
        if (index >= 0 && index <= _netcdfList.size()) return (SimulationNetcdfComplexType) _netcdfList.get(index);
        throw new IndexOutOfBoundsException();
    }

    public SimulationNetcdfComplexType[] getNetcdf() {
        SimulationNetcdfComplexType[] array = new SimulationNetcdfComplexType[_netcdfList.size()];
        // The array is sized to the count exactly, so toArray fills and returns that same array;
        // the array is new, but its elements are the stored references.
        return (SimulationNetcdfComplexType[]) _netcdfList.toArray(array);
    }

    public int getNetcdfCount() {
        return _netcdfList.size();
    }

    public GeneratedReportsComplexType getReports() {
        return _reports;
    }

    public RunInfoFileComplexType getRunInfo() {
        return _runInfo;
    }

    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return _sharedGeneralSettingsGroup;
    }

    public String getSourceId() {
        return _sourceId;
    }

    public ModuleStatesComplexType getStates() {
        return _states;
    }

    public ArchiveTimeSeriesType getTimeSeriesType() {
        return _timeSeriesType;
    }

    public MetaDataVersionType getVersion() {
        return _version;
    }

    public AppliedWhatIfComplexType getWhatIf() {
        return _whatIf;
    }

    /**
     * Runs the full validation and reports failure as false instead of throwing; only
     * ValidationException is caught, so other exceptions still reach the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to out; validation and marshalling failures surface as
        // the declared exceptions.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form, but emits SAX events to handler so the XML can feed another
        // pipeline without passing through text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeNetcdf(
            final SimulationNetcdfComplexType vSimulationNetcdf) {
        // Removes only the first entry that equals the argument; false means nothing matched and
        // the list is unchanged.
        boolean removed = _netcdfList.remove(vSimulationNetcdf);
        return removed;
    }

    public void setAreaId(final String areaId) {
        _areaId = areaId;
    }

    public void setCreationTime(final DateTimeComplexType creationTime) {
        _creationTime = creationTime;
    }

    public void setModifiers(final AppliedModifiersComplexType modifiers) {
        _modifiers = modifiers;
    }

    public void setNetcdf(
            final int index,
            final SimulationNetcdfComplexType vSimulationNetcdf)
            throws IndexOutOfBoundsException {
        // Negatives fail here; an index equal to the count passes this check, but the list's set
        // then throws, so only existing positions can be replaced.
        if (index < 0 || index > _netcdfList.size()) throw new IndexOutOfBoundsException();
        _netcdfList.set(index, vSimulationNetcdf);
    }

    /**
     * Replaces the whole list with the array's entries in order, copying references; an empty
     * array leaves the list empty, and a null array throws NullPointerException after the list has
     * already been cleared.
     */
    public void setNetcdf(final SimulationNetcdfComplexType[] vSimulationNetcdfArray) {
        //-- copy array
        _netcdfList.clear();

        for (int i = 0; i < vSimulationNetcdfArray.length; i++) {
            _netcdfList.add(vSimulationNetcdfArray[i]);
        }
    }

    public void setReports(final GeneratedReportsComplexType reports) {
        _reports = reports;
    }

    public void setRunInfo(final RunInfoFileComplexType runInfo) {
        _runInfo = runInfo;
    }

    public void setSharedGeneralSettingsGroup(final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        _sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    public void setSourceId(final String sourceId) {
        _sourceId = sourceId;
    }

    public void setStates(final ModuleStatesComplexType states) {
        _states = states;
    }

    public void setTimeSeriesType(final ArchiveTimeSeriesType timeSeriesType) {
        _timeSeriesType = timeSeriesType;
    }

    public void setVersion(final MetaDataVersionType version) {
        _version = version;
    }

    public void setWhatIf(final AppliedWhatIfComplexType whatIf) {
        _whatIf = whatIf;
    }

    public static SimulationMetaDataComplexType unmarshalSimulationMetaDataComplexType(final java.io.Reader reader) throws
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads an XML document from reader into a new instance; the cast holds because the class
        // to build is passed in.
        return (SimulationMetaDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                SimulationMetaDataComplexType.class,
                reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks the object against the descriptor rules, such as
        // the required areaId, creationTime and timeSeriesType.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
