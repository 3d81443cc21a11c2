package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Export to a Relational Database (over JDBC)
 * CHECKSTYLE:OFF
 */
public class RdbmsExportComplexType implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _jdbcDriverClass;

    /**
     * These single-valued fields stay null until their setters run; the constructor creates only
     * the two lists.
     */
    private String _jdbcConnectionString;

    private String _user;

    private RdbmsExportComplexTypeChoice _rdbmsExportComplexTypeChoice;

    private RelativePeriodComplexType _exportTimeWindow;

    /**
     * Time zone for the 'exportTimeWindow'
     */
    private String _exportTimeZone;

    /**
     * The raw lists hold ModuleInstanceIdComplexType and FilterIdComplexType elements as long as
     * they are filled through the typed add and set methods, and the getters cast on the way out.
     * Both lists are created once in the constructor and never replaced, so no accessor has to
     * check them for null.
     */
    private ArrayList _moduleInstanceList;

    private ArrayList _filterList;


    //----------------/
    //- Constructors -/
    //----------------/

    public RdbmsExportComplexType() {
        super();
        _moduleInstanceList = new ArrayList();
        _filterList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param _filter
     */
    public void addFilter(FilterIdComplexType _filter) throws IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null elements are kept, since ArrayList rejects
        // neither.
        _filterList.add(_filter);
    }

    /**
     * @param index
     * @param _filter
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFilter(int index, FilterIdComplexType _filter) throws IndexOutOfBoundsException {
        // ArrayList.add accepts an index from 0 to the current size inclusive, so an index equal
        // to the size appends; any other index throws IndexOutOfBoundsException.
        _filterList.add(index, _filter);
    }

    /**
     * @param _moduleInstance
     */
    public void addModuleInstance(ModuleInstanceIdComplexType _moduleInstance) throws IndexOutOfBoundsException {
        _moduleInstanceList.add(_moduleInstance);
    }

    /**
     * @param index
     * @param _moduleInstance
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstance(int index, ModuleInstanceIdComplexType _moduleInstance) throws IndexOutOfBoundsException {
        _moduleInstanceList.add(index, _moduleInstance);
    }

    public void clearFilter() {
        _filterList.clear();
    }

    public void clearModuleInstance() {
        _moduleInstanceList.clear();
    }

    /**
     * Method enumerateFilter.
     *
     * @return Enumeration
     */
    public Enumeration enumerateFilter() {
        // The enumeration walks the live list, not a copy. Adding or removing filters while it is
        // in use makes the next step fail with ConcurrentModificationException.
        return new IteratorEnumeration(_filterList.iterator());
    }

    /**
     * Method enumerateModuleInstance.
     *
     * @return Enumeration
     */
    public Enumeration enumerateModuleInstance() {
        // Same live-list behaviour as enumerateFilter: changing the module instance list during
        // enumeration fails the next step.
        return new IteratorEnumeration(_moduleInstanceList.iterator());
    }

    /**
     * Returns the value of field 'exportTimeWindow'.
     *
     * @return the value of field 'ExportTimeWindow'.
     */
    public RelativePeriodComplexType getExportTimeWindow() {
        return this._exportTimeWindow;
    }

    /**
     * Time zone for the 'exportTimeWindow'
     *
     * @return the value of field 'ExportTimeZone'.
     */
    public String getExportTimeZone() {
        return this._exportTimeZone;
    }

    /**
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public FilterIdComplexType getFilter(int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _filterList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (FilterIdComplexType) _filterList.get(index);
    }

    /**
     * Method getFilter.
     *
     * @return FilterIdComplexType
     */
    public FilterIdComplexType[] getFilter() {
        // Builds a new array on each call. Replacing its slots does not change the list, but the
        // FilterIdComplexType objects themselves are shared with this object.
        int size = _filterList.size();
        FilterIdComplexType[] mArray = new FilterIdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FilterIdComplexType) _filterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getFilterCount.
     *
     * @return int
     */
    public int getFilterCount() {
        return _filterList.size();
    }

    /**
     * Returns the value of field 'jdbcConnectionString'.
     *
     * @return the value of field 'JdbcConnectionString'.
     */
    public String getJdbcConnectionString() {
        return this._jdbcConnectionString;
    }

    /**
     * Returns the value of field 'jdbcDriverClass'.
     *
     * @return the value of field 'JdbcDriverClass'.
     */
    public String getJdbcDriverClass() {
        return this._jdbcDriverClass;
    }

    /**
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModuleInstanceIdComplexType getModuleInstance(int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceIdComplexType) _moduleInstanceList.get(index);
    }

    /**
     * Method getModuleInstance.
     *
     * @return ModuleInstanceIdComplexType
     */
    public ModuleInstanceIdComplexType[] getModuleInstance() {
        // New array on each call, as in getFilter(); the elements are shared, not copied.
        int size = _moduleInstanceList.size();
        ModuleInstanceIdComplexType[] mArray = new ModuleInstanceIdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceIdComplexType) _moduleInstanceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleInstanceCount.
     *
     * @return int
     */
    public int getModuleInstanceCount() {
        return _moduleInstanceList.size();
    }

    /**
     * Returns the value of field 'rdbmsExportComplexTypeChoice'.
     * The field 'rdbmsExportComplexTypeChoice' has the following
     * description: internal content storage
     *
     * @return the value of field 'RdbmsExportComplexTypeChoice'.
     */
    public RdbmsExportComplexTypeChoice getRdbmsExportComplexTypeChoice() {
        return this._rdbmsExportComplexTypeChoice;
    }

    /**
     * Returns the value of field 'user'.
     *
     * @return the value of field 'User'.
     */
    public String getUser() {
        return this._user;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        // Swallows the ValidationException and its message. Call validate() directly when the
        // reason for a failure is needed.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Element names and order come from the Castor descriptor for this class, not from the
        // field order here; both lists are written in their current order.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeFilter.
     *
     * @param _filter
     * @return boolean
     */
    public boolean removeFilter(FilterIdComplexType _filter) {
        // Removes only the first element equal by equals(), so a filter added twice is still in
        // the list once. Returns false when nothing matched.
        boolean removed = _filterList.remove(_filter);
        return removed;
    }

    /**
     * Method removeModuleInstance.
     *
     * @param _moduleInstance
     * @return boolean
     */
    public boolean removeModuleInstance(ModuleInstanceIdComplexType _moduleInstance) {
        // Same first-match rule as removeFilter.
        boolean removed = _moduleInstanceList.remove(_moduleInstance);
        return removed;
    }

    /**
     * Sets the value of field 'exportTimeWindow'.
     *
     * @param exportTimeWindow the value of field 'exportTimeWindow'
     */
    public void setExportTimeWindow(RelativePeriodComplexType exportTimeWindow) {
        this._exportTimeWindow = exportTimeWindow;
    }

    /**
     * Time zone for the 'exportTimeWindow'
     *
     * @param exportTimeZone the value of field 'exportTimeZone'.
     */
    public void setExportTimeZone(String exportTimeZone) {
        this._exportTimeZone = exportTimeZone;
    }

    /**
     * @param index
     * @param _filter
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFilter(int index, FilterIdComplexType _filter) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _filterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _filterList.set(index, _filter);
    }

    /**
     * @param filterArray
     */
    public void setFilter(FilterIdComplexType[] filterArray) {
        //-- copy array
        _filterList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException. The array itself is not kept; later changes to it do
        // not reach this object.
        for (int i = 0; i < filterArray.length; i++) {
            _filterList.add(filterArray[i]);
        }
    }

    /**
     * Sets the value of field 'jdbcConnectionString'.
     *
     * @param jdbcConnectionString the value of field
     * 'jdbcConnectionString'.
     */
    public void setJdbcConnectionString(String jdbcConnectionString) {
        this._jdbcConnectionString = jdbcConnectionString;
    }

    /**
     * Sets the value of field 'jdbcDriverClass'.
     *
     * @param jdbcDriverClass the value of field 'jdbcDriverClass'.
     */
    public void setJdbcDriverClass(String jdbcDriverClass) {
        this._jdbcDriverClass = jdbcDriverClass;
    }

    /**
     * @param index
     * @param _moduleInstance
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstance(int index, ModuleInstanceIdComplexType _moduleInstance) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceList.set(index, _moduleInstance);
    }

    /**
     * @param moduleInstanceArray
     */
    public void setModuleInstance(ModuleInstanceIdComplexType[] moduleInstanceArray) {
        //-- copy array
        _moduleInstanceList.clear();

        // Same clear-then-copy rule as setFilter(FilterIdComplexType[]): a null array empties the
        // list before it throws.
        for (int i = 0; i < moduleInstanceArray.length; i++) {
            _moduleInstanceList.add(moduleInstanceArray[i]);
        }
    }

    /**
     * Sets the value of field 'rdbmsExportComplexTypeChoice'. The
     * field 'rdbmsExportComplexTypeChoice' has the following
     * description: internal content storage
     *
     * @param rdbmsExportComplexTypeChoice the value of field
     * 'rdbmsExportComplexTypeChoice'.
     */
    public void setRdbmsExportComplexTypeChoice(RdbmsExportComplexTypeChoice rdbmsExportComplexTypeChoice) {
        this._rdbmsExportComplexTypeChoice = rdbmsExportComplexTypeChoice;
    }

    /**
     * Sets the value of field 'user'.
     *
     * @param user the value of field 'user'.
     */
    public void setUser(String user) {
        this._user = user;
    }

    /**
     * Method unmarshalRdbmsExportComplexType.
     *
     * @param reader
     * @return RdbmsExportComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static RdbmsExportComplexType unmarshalRdbmsExportComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The result is cast to this class, so the reader must hold a document whose root maps to
        // RdbmsExportComplexType. Parse and mapping failures arrive as MarshalException or
        // ValidationException.
        return (RdbmsExportComplexType) Unmarshaller.unmarshal(RdbmsExportComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is made on each call and checks this object against the constraints in
        // its Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
