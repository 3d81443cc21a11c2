/*
 * Collects TravelTimesDescriptorComplexType objects in one ordered list and binds that list to XML
 * through Castor. Code that builds a document calls the add or set methods and then marshal, while
 * code that reads one calls the static unmarshal method and then the getters. The list is a raw
 * ArrayList made empty in the constructor, and every list method reads or changes that same
 * instance. Index-based methods follow ArrayList's rules apart from an extra bounds test in the
 * indexed get and set. validate and isValid hand the whole object to a Castor Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TravelTimesDescriptorsComplexType
 */
public class TravelTimesDescriptorsComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TravelTimesDescriptorsComplexType() {
        super();
        // The list exists from construction on, so get, count and enumerate work on a new object
        // and report no descriptors.
        this._travelTimesDescriptorList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addTravelTimesDescriptor(
            final TravelTimesDescriptorComplexType vTravelTimesDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // Nulls and repeated descriptors are accepted as is, and each call grows the count by one.
        this._travelTimesDescriptorList.add(vTravelTimesDescriptor);
    }

    /**
     * 
     * 
     * @param index
     * @param vTravelTimesDescriptor
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTravelTimesDescriptor(
            final int index,
            final TravelTimesDescriptorComplexType vTravelTimesDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // With descriptors at positions 0 and 1, inserting at 1 moves the old second one to 2.
        // Index 2 appends, and index 3 makes ArrayList throw IndexOutOfBoundsException.
        this._travelTimesDescriptorList.add(index, vTravelTimesDescriptor);
    }

    /**
     * Method clearTravelTimesDescriptor
     */
    public void clearTravelTimesDescriptor() {
        // Leaves the list empty but keeps the same list object, so later adds go into it.
        this._travelTimesDescriptorList.clear();
    }

    /**
     * Method enumerateTravelTimesDescriptor
     */
    public java.util.Enumeration enumerateTravelTimesDescriptor() {
        // The enumeration runs over the live list, not a copy, so it sees changes made after it
        // was created.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._travelTimesDescriptorList.iterator());
    }

    /**
     * Method getTravelTimesDescriptor
     * 
     * @param index
     */
    public TravelTimesDescriptorComplexType getTravelTimesDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._travelTimesDescriptorList.size()) {
            // Passes 0 to size, one more than the last valid position. At an index equal to the
            // size, ArrayList.get throws the IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        // The raw list holds Object, so the element is cast back. A null entry comes back as null.
        return (TravelTimesDescriptorComplexType) _travelTimesDescriptorList.get(index);
    }

    /**
     * Method getTravelTimesDescriptor
     */
    public TravelTimesDescriptorComplexType[] getTravelTimesDescriptor() {
        final int size = this._travelTimesDescriptorList.size();
        // The copy gives callers a typed array they may change freely. The descriptors are not
        // cloned, so editing one of them changes what the list holds.
        final TravelTimesDescriptorComplexType[] mArray = new TravelTimesDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TravelTimesDescriptorComplexType) this._travelTimesDescriptorList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTravelTimesDescriptorCount
     */
    public int getTravelTimesDescriptorCount() {
        // The count includes null and duplicate entries, since none of the methods filter them.
        return this._travelTimesDescriptorList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException is caught. Any other exception from validate passes through
            // isValid.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor serializes the whole object graph from here. I/O or mapping problems arrive as
        // MarshalException, and schema problems as ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The SAX form lets the output be processed further without an intermediate string or
        // stream.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTravelTimesDescriptor
     * 
     * @param vTravelTimesDescriptor
     */
    public boolean removeTravelTimesDescriptor(
            final TravelTimesDescriptorComplexType vTravelTimesDescriptor) {
        // The first equal element is removed and later duplicates stay. false means nothing
        // matched and the list is as it was.
        boolean removed = _travelTimesDescriptorList.remove(vTravelTimesDescriptor);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTravelTimesDescriptor
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTravelTimesDescriptor(
            final int index,
            final TravelTimesDescriptorComplexType vTravelTimesDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._travelTimesDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one position, so the count does not change, in contrast with the indexed add,
        // which inserts.
        this._travelTimesDescriptorList.set(index, vTravelTimesDescriptor);
    }

    public void setTravelTimesDescriptor(
            final TravelTimesDescriptorComplexType[] travelTimesDescriptorArray) {
        //-- copy array
        _travelTimesDescriptorList.clear();

        // Runs after the clear, so a null array leaves the list empty before the
        // NullPointerException. The array's order becomes the list's order.
        for (int i = 0; i < travelTimesDescriptorArray.length; i++) {
                this._travelTimesDescriptorList.add(travelTimesDescriptorArray[i]);
        }
    }

    /**
     * Method
     * unmarshalTravelTimesDescriptorsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType unmarshalTravelTimesDescriptorsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the Reader and returns a newly built object, cast back to this
        // type.
        return (nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator for every check, so results depend only on the object's state at
        // that moment.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Raw ArrayList of TravelTimesDescriptorComplexType elements in the order they were added or
     * set.
     */
    private java.util.ArrayList _travelTimesDescriptorList;
}
