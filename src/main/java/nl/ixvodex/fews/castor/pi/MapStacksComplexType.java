package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class MapStacksComplexType.
 */
public class MapStacksComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The version number of this XML document in the format
     */
    private VersionString _version = VersionString.valueOf("1.2");

    /**
     * The geographical datum of the coordinates in this file. LOCAL
     * represents a local coordinate system with some local (0,0)
     * point
     */
    private String _geoDatum = "LOCAL";

    /**
     * Field _timeZoneChoice
     */
    private TimeZoneChoice _timeZoneChoice;

    /**
     * Internal field to keep track of the element order in the
     * complex type.
     */
    private java.util.ArrayList _mapStackList;

    //----------------/
    //- Constructors -/
    //----------------/

    public MapStacksComplexType() {
        super();
        // The constructor sets its own version default of "1.2", separate from other document
        // types, and geoDatum "LOCAL".
        setVersion(VersionString.valueOf("1.2"));
        setGeoDatum("LOCAL");
        // The list is created once and never reassigned, so accessors use it without a null check.
        this._mapStackList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMapStack
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMapStack(final nl.ixvodex.fews.castor.pi.MapStackComplexType vMapStack)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and list order is element order. Null entries are not rejected.
        this._mapStackList.add(vMapStack);
    }

    /**
     * 
     * 
     * @param index
     * @param vMapStack
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMapStack(final int index, final nl.ixvodex.fews.castor.pi.MapStackComplexType vMapStack)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. An index below 0 or above the count
        // makes the ArrayList throw IndexOutOfBoundsException.
        this._mapStackList.add(index, vMapStack);
    }

    /**
     * Method clearMapStack.
     */
    public void clearMapStack() {
        // Removes all map stacks. The version, geoDatum and time zone are kept.
        this._mapStackList.clear();
    }

    /**
     * Method enumerateMapStack.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.pi.MapStackComplexType elements
     */
    public java.util.Enumeration enumerateMapStack() {
        // Walks the live list. Changing it during the walk makes the iterator fail with
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._mapStackList.iterator());
    }

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The geographical datum of the
     * coordinates in this file. LOCAL represents a local coordinate
     * system with some local (0,0) point
     * 
     * @return the value of field 'geoDatum'.
     */
    public String getGeoDatum() {
        return this._geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.pi.MapStackComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.pi.MapStackComplexType getMapStack(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._mapStackList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because only the typed methods of this class add to the private list.
        return (MapStackComplexType) this._mapStackList.get(index);
    }

    /**
     * Method getMapStack.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.pi.MapStackComplexType[] getMapStack() {
        // Each call returns a new array that holds the same map stack objects. An empty list gives
        // a zero-length array.
        int size = this._mapStackList.size();
        nl.ixvodex.fews.castor.pi.MapStackComplexType[] mArray = new nl.ixvodex.fews.castor.pi.MapStackComplexType[size];
        for (int i = 0; i < size; i++) {
            mArray[i] = (MapStackComplexType) this._mapStackList.get(i);
        }
        return mArray;
    }

    /**
     * Method getMapStackCount.
     * 
     * @return the size of this collection
     */
    public int getMapStackCount() {
        return this._mapStackList.size();
    }

    /**
     * Returns the value of field 'timeZoneChoice'.
     * 
     * @return the value of field 'timeZoneChoice'.
     */
    public TimeZoneChoice getTimeZoneChoice() {
        // Null until set, because the constructor gives no time zone default.
        return this._timeZoneChoice;
    }

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: The version number of this
     * XML document in the format "major.minor".
     * 
     * @return the value of field 'version'.
     */
    public VersionString getVersion() {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions still propagate.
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
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMapStack.
     * 
     * @param vMapStack
     * @return true if the object was removed from the collection.
     */
    public boolean removeMapStack(final nl.ixvodex.fews.castor.pi.MapStackComplexType vMapStack) {
        // Removes only the first entry that is equal under equals. Returns false when none
        // matches.
        boolean removed = _mapStackList.remove(vMapStack);
        return removed;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: The geographical datum of the
     * coordinates in this file. LOCAL represents a local coordinate
     * system with some local (0,0) point
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum) {
        // Any string, including null, is stored as given.
        this._geoDatum = geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @param vMapStack
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMapStack(final int index, final nl.ixvodex.fews.castor.pi.MapStackComplexType vMapStack)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._mapStackList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an entry in place, so the count does not change.
        this._mapStackList.set(index, vMapStack);
    }

    /**
     * 
     * 
     * @param vMapStackArray
     */
    public void setMapStack(final nl.ixvodex.fews.castor.pi.MapStackComplexType[] vMapStackArray) {
        //-- copy array
        _mapStackList.clear();
        // Copies in array order after the clear. A null array throws NullPointerException and
        // leaves the list empty.
        for (int i = 0; i < vMapStackArray.length; i++) {
            this._mapStackList.add(vMapStackArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeZoneChoice'.
     * 
     * @param timeZoneChoice the value of field 'timeZoneChoice'.
     */
    public void setTimeZoneChoice(final TimeZoneChoice timeZoneChoice) {
        this._timeZoneChoice = timeZoneChoice;
    }

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: The version number of this XML
     * document in the format "major.minor".
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final VersionString version) {
        this._version = version;
    }

    /**
     * Method unmarshalMapStacksComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.MapStacksComplexType
     */
    public static nl.ixvodex.fews.castor.pi.MapStacksComplexType unmarshalMapStacksComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, so this cast holds.
        return (nl.ixvodex.fews.castor.pi.MapStacksComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.MapStacksComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call keeps validation free of earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
