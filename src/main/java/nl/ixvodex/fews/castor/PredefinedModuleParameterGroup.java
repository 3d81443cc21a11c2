package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PredefinedModuleParameterGroup.
 */
@SuppressWarnings("all")
public class PredefinedModuleParameterGroup implements Serializable {
    /**
     * Parameters in insertion order, which is the order they are marshalled in. Nulls and the same
     * object added twice are both accepted.
     */
    private ArrayList _moduleParameterList;

    public PredefinedModuleParameterGroup() {
        super();
        // The list starts empty and is never null, so the count and array accessors work on a new
        // group.
        _moduleParameterList = new ArrayList();
    }

    /**
     * Method addModuleParameter.
     * @param vModuleParameter
     */
    public void addModuleParameter(PredefinedModuleParameterComplexType vModuleParameter)
            throws IndexOutOfBoundsException {
        // Appends at the end. The group holds the caller's object itself, so later changes to it
        // show up here.
        _moduleParameterList.add(vModuleParameter);
        }

    /**
     * Method addModuleParameter.
     * @param index
     * @param vModuleParameter
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameter(int index, PredefinedModuleParameterComplexType vModuleParameter)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. The list accepts 0..size and throws for
        // anything else.
        _moduleParameterList.add(index, vModuleParameter);
    }

    public void clearModuleParameter() {
        _moduleParameterList.clear();
    }

    /**
     * Method enumerateModuleParameter.
     * @return an Enumeration over all possible elements of this collection
     */
    public java.util.Enumeration enumerateModuleParameter() {
        // Wraps a live iterator. Changing the list during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterList.iterator());
    }

    /**
     * Method getModuleParameter.
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * PredefinedModuleParameterComplexType at the given index
     */
    public PredefinedModuleParameterComplexType getModuleParameter(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (PredefinedModuleParameterComplexType) _moduleParameterList.get(index);
    }

    /**
     * Method getModuleParameter.Returns the contents of the collection in
     * an Array.
     * @return this collection as an Array
     */
    public PredefinedModuleParameterComplexType[] getModuleParameter() {
        int size = _moduleParameterList.size();
        // The array is new, but its elements are the same parameter objects held by the group, so
        // changing one changes the group's entry.
        PredefinedModuleParameterComplexType[] mArray = new PredefinedModuleParameterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PredefinedModuleParameterComplexType) _moduleParameterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleParameterCount.
     * @return the size of this collection
     */
    public int getModuleParameterCount() {
        return _moduleParameterList.size();
    }

    /**
     * Method isValid.
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions still propagate.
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
     * Method removeModuleParameter.
     * @param vModuleParameter
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleParameter(PredefinedModuleParameterComplexType vModuleParameter) {
        // PredefinedModuleParameterComplexType does not override equals, so this removes the first
        // entry that is the same object, not one with equal values.
        boolean removed = _moduleParameterList.remove(vModuleParameter);
        return removed;
    }

    /**
     * Method setModuleParameter.
     * @param index
     * @param vModuleParameter
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleParameter(int index, PredefinedModuleParameterComplexType vModuleParameter)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleParameterList.set(index, vModuleParameter);
    }

    /**
     * Method setModuleParameter.
     * @param moduleParameterArray
     */
    public void setModuleParameter(PredefinedModuleParameterComplexType[] moduleParameterArray) {
        //-- copy array
        _moduleParameterList.clear();
        // The list is already cleared here. A null array empties it and then throws
        // NullPointerException.
        for (int i = 0; i < moduleParameterArray.length; i++) {
                _moduleParameterList.add(moduleParameterArray[i]);
        }
    }

    /**
     * Method unmarshalPredefinedModuleParameterGroup.
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedModuleParameterGroup
     */
    public static nl.ixvodex.fews.castor.PredefinedModuleParameterGroup unmarshalPredefinedModuleParameterGroup(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader using the descriptor registered for this
        // class.
        return (nl.ixvodex.fews.castor.PredefinedModuleParameterGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedModuleParameterGroup.class, reader);
    }

    /**
     * Method validate.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Checks the group against the rules in its class descriptor, including each contained
        // parameter.
        validator.validate(this);
    }
}
