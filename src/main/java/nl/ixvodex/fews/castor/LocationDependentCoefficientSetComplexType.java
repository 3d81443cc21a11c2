/*
 * Holds a list of location conditions together with one choice object, and converts itself to and
 * from XML with Castor. The list is managed through add, get, set, remove and array-copy methods,
 * by position or by value. The choice is a single reference replaced through its setter. validate
 * and isValid run Castor's Validator over the whole object.
 */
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

public class LocationDependentCoefficientSetComplexType
        implements Serializable {
    /**
     * Raw list of LocationConditionComplexType entries in insertion order; nulls and duplicates go
     * in unchecked.
     */
    private ArrayList _locationList = new ArrayList();
    /**
     * Null until set; each setter call replaces it outright.
     */
    private LocationDependentCoefficientSetComplexTypeChoice _locationDependentCoefficientSetComplexTypeChoice;

    public void addLocation(LocationConditionComplexType vLocation) throws IndexOutOfBoundsException {
        this._locationList.add(vLocation);
    }

    /**
     * Inserts at an index from 0 to size and shifts later entries; on a list of two, index 2
     * appends and index 3 throws.
     */
    public void addLocation(int index, LocationConditionComplexType vLocation) throws IndexOutOfBoundsException {
        this._locationList.add(index, vLocation);
    }

    public void clearLocation() {
        this._locationList.clear();
    }

    /**
     * Walks the live list; modifying the list mid-enumeration makes the iterator fail.
     */
    public Enumeration enumerateLocation() {
        return new IteratorEnumeration(this._locationList.iterator());
    }

    /**
     * An index outside the list ends in IndexOutOfBoundsException.
     */
    public LocationConditionComplexType getLocation(int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._locationList.size()) {
            return (LocationConditionComplexType) this._locationList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies into a new array, so an empty list yields length zero and edits to the array do not
     * reach the list.
     */
    public LocationConditionComplexType[] getLocation() {
        int size = this._locationList.size();
        LocationConditionComplexType[] mArray = new LocationConditionComplexType[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (LocationConditionComplexType) this._locationList.get(index);
        }

        return mArray;
    }

    public int getLocationCount() {
        return this._locationList.size();
    }

    public LocationDependentCoefficientSetComplexTypeChoice getLocationDependentCoefficientSetComplexTypeChoice() {
        return this._locationDependentCoefficientSetComplexTypeChoice;
    }

    /**
     * Turns a ValidationException into false, discarding its message.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first entry equal to the argument by equals and reports whether one was removed.
     */
    public boolean removeLocation(LocationConditionComplexType vLocation) {
        return this._locationList.remove(vLocation);
    }

    /**
     * Replaces in place, so the list size stays the same.
     */
    public void setLocation(int index, LocationConditionComplexType vLocation) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._locationList.size()) {
            this._locationList.set(index, vLocation);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Empties the list and then copies the array in order; a null array throws
     * NullPointerException with the list already cleared.
     */
    public void setLocation(LocationConditionComplexType[]
                                    locationArray) {
        this._locationList.clear();

        for (int index = 0; index < locationArray.length; ++index) {
            this._locationList.add(locationArray[index]);
        }

    }

    public void setLocationDependentCoefficientSetComplexTypeChoice(LocationDependentCoefficientSetComplexTypeChoice
                                                                            locationDependentCoefficientSetComplexTypeChoice) {
        this._locationDependentCoefficientSetComplexTypeChoice = locationDependentCoefficientSetComplexTypeChoice;
    }

    /**
     * Parses one XML document from the reader and casts the result to this class.
     */
    public static LocationDependentCoefficientSetComplexType unmarshalLocationDependentCoefficientSetComplexType(Reader reader)
            throws MarshalException, ValidationException {
        return (LocationDependentCoefficientSetComplexType) Unmarshaller.unmarshal(LocationDependentCoefficientSetComplexType.class, reader);
    }

    public void validate()
            throws ValidationException {
        (new Validator()).validate(this);
    }
}
