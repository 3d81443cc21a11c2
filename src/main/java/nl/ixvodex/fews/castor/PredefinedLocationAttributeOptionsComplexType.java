package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PredefinedLocationAttributeOptionsComplexType.
 */
@SuppressWarnings("all")
public class PredefinedLocationAttributeOptionsComplexType implements Serializable {
    /**
     * Option strings in insertion order, which is the order they are marshalled in. The adders and
     * setters accept null and duplicates.
     */
    private ArrayList _optionList;

    public PredefinedLocationAttributeOptionsComplexType() {
        super();
        // The list starts empty and is never null, so the count and array accessors work before
        // any option is added.
        _optionList = new ArrayList();
    }

    /**
     * Method addOption.
     * @param vOption
     */
    public void addOption(String vOption)
            throws IndexOutOfBoundsException {
        // Appends at the end. An existing equal entry is kept, not replaced.
        _optionList.add(vOption);
        }

    /**
     * Method addOption.
     * @param index
     * @param vOption
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOption(int index, String vOption)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. The list accepts 0..size and throws for
        // anything else.
        _optionList.add(index, vOption);
    }

    public void clearOption() {
        _optionList.clear();
    }

    /**
     * Method enumerateOption.
     * @return an Enumeration over all possible elements of this collection
     */
    public java.util.Enumeration enumerateOption() {
        // Wraps a live iterator. Adding or removing options while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_optionList.iterator());
    }

    /**
     * Method getOption.
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the String at the given index
     */
    public String getOption(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _optionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _optionList.get(index);
    }

    /**
     * Method getOption.Returns the contents of the collection in
     * an Array.
     * @return this collection as an Array
     */
    public String[] getOption() {
        int size = _optionList.size();
        // Returns a new array, so writing into it leaves the list unchanged. An empty list gives a
        // zero-length array, not null.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _optionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getOptionCount.
     * @return the size of this collection
     */
    public int getOptionCount() {
        return _optionList.size();
    }

    /**
     * Method isValid.
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception from validate
            // still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeOption.
     * @param vOption
     * @return true if the object was removed from the collection.
     */
    public boolean removeOption(String vOption) {
        // Removes only the first entry that equals the argument. Later duplicates stay.
        boolean removed = _optionList.remove(vOption);
        return removed;
    }

    /**
     * Method setOption.
     * @param index
     * @param vOption
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setOption(int index, String vOption)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _optionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _optionList.set(index, vOption);
    }

    /**
     * Method setOption.
     * @param optionArray
     */
    public void setOption(String[] optionArray) {
        //-- copy array
        _optionList.clear();
        // The list is already cleared at this point. A null array therefore empties it and then
        // throws NullPointerException, and a zero-length array just empties it.
        for (int i = 0; i < optionArray.length; i++) {
                _optionList.add(optionArray[i]);
        }
    }

    /**
     * Method unmarshalPredefinedLocationAttributeOptionsComplexType.
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType unmarshalPredefinedLocationAttributeOptionsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader using the descriptor registered for this
        // class.
        return (nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType.class, reader);
    }

    /**
     * Method validate.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Checks the object against the rules in its class descriptor, such as required fields and
        // occurrence counts.
        validator.validate(this);
    }
}
