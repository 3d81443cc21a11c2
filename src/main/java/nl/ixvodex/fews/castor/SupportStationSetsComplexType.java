package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SupportStationSetsComplexType.
 */
public class SupportStationSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * SupportStationSetsType is a set of support station sets
     */
    private java.util.ArrayList _supportStationSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SupportStationSetsComplexType() {
        super();
        // Created here so that a set with no support station sets reports a count of 0 and gives
        // back an empty array. Only the typed methods keep every element castable to
        // SupportStationSetComplexType.
        _supportStationSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addSupportStationSet(final SupportStationSetComplexType vSupportStationSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted as given.
        _supportStationSetList.add(vSupportStationSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vSupportStationSet
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addSupportStationSet(final int index, final SupportStationSetComplexType vSupportStationSet)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size, and size appends. Elements at and after the index move
        // one place to the right.
        _supportStationSetList.add(index, vSupportStationSet);
    }

    /**
     * Method clearSupportStationSet.
     */
    public void clearSupportStationSet() {
        _supportStationSetList.clear();
    }

    /**
     * Method enumerateSupportStationSet.
     * 
     * @return an Enumeration over all
     * SupportStationSetComplexType elements
     */
    public java.util.Enumeration enumerateSupportStationSet() {
        // The enumeration walks the live list. Changing the list during the walk makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_supportStationSetList.iterator());
    }

    /**
     * Method getSupportStationSet.
     * 
     * @param index
     * @return the value of the
     * SupportStationSetComplexType at the given index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public SupportStationSetComplexType getSupportStationSet(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _supportStationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SupportStationSetComplexType) _supportStationSetList.get(index);
    }

    /**
     * Method getSupportStationSet. Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public SupportStationSetComplexType[] getSupportStationSet() {
        int size = _supportStationSetList.size();
        // Builds a new array on every call. Reordering it leaves the list alone, but each element
        // is the same object held in the list.
        SupportStationSetComplexType[] mArray = new SupportStationSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SupportStationSetComplexType) _supportStationSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSupportStationSetCount.
     * 
     * @return the size of this collection
     */
    public int getSupportStationSetCount() {
        return _supportStationSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception from validation
            // is not caught here.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object
     * is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSupportStationSet.
     * 
     * @param vSupportStationSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeSupportStationSet(final SupportStationSetComplexType vSupportStationSet) {
        // Removes the first element equal to the argument and leaves any later duplicates in
        // place.
        boolean removed = _supportStationSetList.remove(vSupportStationSet);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vSupportStationSet
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setSupportStationSet(final int index, final SupportStationSetComplexType vSupportStationSet)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _supportStationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _supportStationSetList.set(index, vSupportStationSet);
    }

    /**
     * Replaces the whole list with the array contents, in array order. The list is cleared before
     * the array length is read, so a null array leaves it empty and then throws
     * NullPointerException.
     */
    public void setSupportStationSet(final SupportStationSetComplexType[] vSupportStationSetArray) {
        //-- copy array
        _supportStationSetList.clear();

        for (int i = 0; i < vSupportStationSetArray.length; i++) {
                _supportStationSetList.add(vSupportStationSetArray[i]);
        }
    }

    /**
     * Method unmarshalSupportStationSetsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SupportStationSetsComplexType
     */
    public static nl.ixvodex.fews.castor.SupportStationSetsComplexType unmarshalSupportStationSetsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches because the target class is given to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.SupportStationSetsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SupportStationSetsComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
