package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound named group holding a list of descriptive statistical functions, kept in the order
 * they were added.
 */
@SuppressWarnings({"unchecked", "ALL"})
public class DescriptiveStatisticalFunctionGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;
    private java.util.ArrayList _descriptiveFunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionGroupComplexType() {
        super();
        // The list starts empty and is never null, so count, getters and enumeration work before
        // any add.
        _descriptiveFunctionList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     *
     * @param vDescriptiveFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDescriptiveFunction(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted, and this overload does not throw
        // the declared exception.
        _descriptiveFunctionList.add(vDescriptiveFunction);
    }

    /**
     * 
     *
     * @param index
     * @param vDescriptiveFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDescriptiveFunction(final int index, final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. ArrayList throws IndexOutOfBoundsException for a
        // negative index or one above the size, so index equal to size appends.
        _descriptiveFunctionList.add(index, vDescriptiveFunction);
    }

    /**
     * Method clearDescriptiveFunction
     */
    public void clearDescriptiveFunction() {
        _descriptiveFunctionList.clear();
    }

    /**
     * Method enumerateDescriptiveFunction
     */
    public java.util.Enumeration enumerateDescriptiveFunction() {
        // Wraps the live list iterator, so changing the list while enumerating can make the
        // iterator fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_descriptiveFunctionList.iterator());
    }

    /**
     * Method getDescriptiveFunction
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType getDescriptiveFunction(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _descriptiveFunctionList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The raw list has no element type. The cast holds only because the add and set methods
        // accept this type alone.
        return (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList.get(index);
    }

    /**
     * Method getDescriptiveFunction
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType[] getDescriptiveFunction() {
        final int size = _descriptiveFunctionList.size();
        // Returns a new array, so replacing its slots leaves the list unchanged. The element
        // objects themselves are shared.
        final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType[] mArray = new nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDescriptiveFunctionCount
     */
    public int getDescriptiveFunctionCount() {
        return _descriptiveFunctionList.size();
    }

    /**
     * Returns the value of field 'name'.
     *
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return _name;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Turns a ValidationException into false; any other exception still propagates.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
     * Method removeDescriptiveFunction
     *
     * @param vDescriptiveFunction
     */
    public boolean removeDescriptiveFunction(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType vDescriptiveFunction) {
        // Removes only the first element equal to the argument and returns false when there is
        // none.
        return _descriptiveFunctionList.remove(vDescriptiveFunction);
    }

    /**
     * 
     *
     * @param index
     * @param vDescriptiveFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDescriptiveFunction(final int index, final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _descriptiveFunctionList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        _descriptiveFunctionList.set(index, vDescriptiveFunction);
    }

    /**
     * 
     *
     * @param vDescriptiveFunctionArray
     */
    public void setDescriptiveFunction(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType[] vDescriptiveFunctionArray) {
        //-- copy array
        _descriptiveFunctionList.clear();

        // The list is already cleared at this point, so a null array throws NullPointerException
        // and leaves the group empty.
        for (int i = 0; i < vDescriptiveFunctionArray.length; i++) {
            // Copies references only; later changes to the array do not reach the list.
            _descriptiveFunctionList.add(vDescriptiveFunctionArray[i]);
        }
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        _name = name;
    }

    /**
     * Method unmarshalDescriptiveStatisticalFunctionGroupComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType unmarshalDescriptiveStatisticalFunctionGroupComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call; nothing is kept between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
