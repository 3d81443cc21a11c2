package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.StateLocationsComplexTypeTypeType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StateLocationsComplexType.
 */
@SuppressWarnings("serial")
public class StateLocationsComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _type
     */
    private StateLocationsComplexTypeTypeType _type;

    /**
     * Field _stateLocationList
     */
    private java.util.ArrayList _stateLocationList;


    //----------------/
    //- Constructors -/
    //----------------/

    public StateLocationsComplexType() {
        super();
        // Only the list is created here. _type stays null until setType is called.
        _stateLocationList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vStateLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateLocation(final StateLocationComplexType vStateLocation)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null entry is accepted and returned as is by the getters.
        _stateLocationList.add(vStateLocation);
    }

    /**
     * 
     * 
     * @param index
     * @param vStateLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateLocation(final int index, final StateLocationComplexType vStateLocation)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts the later entries. Valid indexes run from 0 to the current count
        // inclusive.
        _stateLocationList.add(index, vStateLocation);
    }

    /**
     * Method clearStateLocation
     */
    public void clearStateLocation() {
        // Empties the list in place. Arrays already returned by getStateLocation() keep their
        // elements.
        _stateLocationList.clear();
    }

    /**
     * Method enumerateStateLocation
     */
    public java.util.Enumeration enumerateStateLocation() {
        // The enumeration walks the live list. Changing the list while it is in use makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_stateLocationList.iterator());
    }

    /**
     * Returns the value of field 'stateLocation'.
     * 
     * @param index
     * @return the value of field 'stateLocation'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public StateLocationComplexType getStateLocation(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateLocationList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the typed add and set methods are the only way entries reach this
        // list.
        return (StateLocationComplexType) _stateLocationList.get(index);
    }

    /**
     * Returns the value of field 'stateLocation'.
     * 
     * @return the value of field 'stateLocation'.
     */
    public StateLocationComplexType[] getStateLocation() {
        // Copies into a new array. An empty list gives a zero-length array, and changing the array
        // does not change the list.
        int size = _stateLocationList.size();
        StateLocationComplexType[] mArray = new StateLocationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (StateLocationComplexType) _stateLocationList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateLocationCount
     */
    public int getStateLocationCount() {
        return _stateLocationList.size();
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'type'.
     */
    public StateLocationsComplexTypeTypeType getType() {
        // Null until setType is called.
        return this._type;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions from validate() propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML through its descriptor.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeStateLocation
     * 
     * @param vStateLocation
     */
    public boolean removeStateLocation(final StateLocationComplexType vStateLocation) {
        // Removes only the first equal entry. Returns false when there is no match.
        boolean removed = _stateLocationList.remove(vStateLocation);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vStateLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateLocation(final int index, final StateLocationComplexType vStateLocation)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateLocationList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the count stays the same.
        _stateLocationList.set(index, vStateLocation);
    }

    /**
     * 
     * 
     * @param stateLocationArray
     */
    public void setStateLocation(final StateLocationComplexType[] stateLocationArray) {
        //-- copy array
        _stateLocationList.clear();

        // The list was cleared first, so the array fully replaces the old contents. A null array
        // throws NullPointerException here after the list is already empty.
        for (int i = 0; i < stateLocationArray.length; i++) {
            _stateLocationList.add(stateLocationArray[i]);
        }
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final StateLocationsComplexTypeTypeType type) {
        // Any value is taken without a check, including null.
        this._type = type;
    }

    /**
     * Method unmarshalStateLocationsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StateLocationsComplexType unmarshalStateLocationsComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because StateLocationsComplexType itself is the unmarshal target.
        return (nl.ixvodex.fews.castor.StateLocationsComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateLocationsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call and checks this object against its Castor
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
