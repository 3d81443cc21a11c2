package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * General section: description, directory definitions, system time and test report.
 */
@SuppressWarnings("all")
public class WftrGeneralComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    /**
     * Raw list, but only the typed add and set methods write to it, so it holds WftrDirDefinition
     * entries or null. The casts in the getters rely on this.
     */
    private java.util.ArrayList _dirDefinitionList;

    private DateTimeComplexType _systemTime;

    private WftrTestReport _testReport;


    //----------------/
    //- Constructors -/
    //----------------/

    public WftrGeneralComplexType() {
        super();
        // Starts empty and is never null, so the count and the array getter work on a fresh
        // instance.
        this._dirDefinitionList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     *
     *
     * @param vDirDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDirDefinition(
            final WftrDirDefinition vDirDefinition)
            throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Null and duplicate definitions are accepted.
        this._dirDefinitionList.add(vDirDefinition);
    }

    /**
     *
     *
     * @param index
     * @param vDirDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDirDefinition(
            final int index,
            final WftrDirDefinition vDirDefinition)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 up to the count inclusive and throws
        // IndexOutOfBoundsException otherwise.
        this._dirDefinitionList.add(index, vDirDefinition);
    }

    /**
     * Method clearDirDefinition.
     */
    public void clearDirDefinition(
    ) {
        this._dirDefinitionList.clear();
    }

    /**
     * Method enumerateDirDefinition.
     *
     * @return an Enumeration over all
     * WftrDirDefinition elements
     */
    public java.util.Enumeration enumerateDirDefinition(
    ) {
        // Backed by the live list. Changing the list during enumeration makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dirDefinitionList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the WftrDirDefinition at the given
     * index
     */
    public WftrDirDefinition getDirDefinition(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dirDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the count passes the check above, and ArrayList.get then throws
        // IndexOutOfBoundsException itself. Valid indexes are 0 to count minus one.
        return (WftrDirDefinition) _dirDefinitionList.get(index);
    }

    /**
     * Method getDirDefinition.Returns the contents of the
     * collection in an Array. <p>Note: Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. This
     * way we <i>know</i> that the Array returned is of exactly the
     * correct length.
     *
     * @return this collection as an Array
     */
    public WftrDirDefinition[] getDirDefinition(
    ) {
        WftrDirDefinition[] array = new WftrDirDefinition[0];
        // toArray returns an array of exactly the list size. With no definitions, this is a
        // zero-length array, never null.
        return (WftrDirDefinition[]) this._dirDefinitionList.toArray(array);
    }

    /**
     * Method getDirDefinitionCount.
     *
     * @return the size of this collection
     */
    public int getDirDefinitionCount(
    ) {
        return this._dirDefinitionList.size();
    }

    /**
     * Returns the value of field 'systemTime'.
     *
     * @return DateTimeComplexType
     * @return the value of field 'systemTime'.
     */
    public DateTimeComplexType getSystemTime(
    ) {
        return this._systemTime;
    }

    /**
     * Returns the value of field 'testReport'.
     *
     * @return WftrTestReport
     * @return the value of field 'testReport'.
     */
    public WftrTestReport getTestReport(
    ) {
        return this._testReport;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
     * @param vDirDefinition
     * @return true if the object was removed from the collection.
     */
    public boolean removeDirDefinition(
            final WftrDirDefinition vDirDefinition) {
        // Removes only the first entry that WftrDirDefinition's equals matches and returns false
        // if there is none.
        boolean removed = _dirDefinitionList.remove(vDirDefinition);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     *
     *
     * @param index
     * @param vDirDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDirDefinition(
            final int index,
            final WftrDirDefinition vDirDefinition)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dirDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the count reaches ArrayList.set, which throws
        // IndexOutOfBoundsException.
        this._dirDefinitionList.set(index, vDirDefinition);
    }

    /**
     *
     *
     * @param vDirDefinitionArray
     */
    public void setDirDefinition(
            final WftrDirDefinition[] vDirDefinitionArray) {
        //-- copy array
        _dirDefinitionList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the list
        // has already been emptied.
        for (int i = 0; i < vDirDefinitionArray.length; i++) {
            this._dirDefinitionList.add(vDirDefinitionArray[i]);
        }
    }

    /**
     * Sets the value of field 'systemTime'.
     *
     * @param systemTime the value of field 'systemTime'.
     */
    public void setSystemTime(
            final DateTimeComplexType systemTime) {
        this._systemTime = systemTime;
    }

    /**
     * Sets the value of field 'testReport'.
     *
     * @param testReport the value of field 'testReport'.
     */
    public void setTestReport(
            final WftrTestReport testReport) {
        this._testReport = testReport;
    }

    /**
     * Method unmarshalWftrGeneralComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * WftrGeneralComplexType
     */
    public static WftrGeneralComplexType unmarshalWftrGeneralComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (WftrGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WftrGeneralComplexType.class, reader);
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
        // A new Validator is created on every call, so no state is kept between validations.
        validator.validate(this);
    }

}
