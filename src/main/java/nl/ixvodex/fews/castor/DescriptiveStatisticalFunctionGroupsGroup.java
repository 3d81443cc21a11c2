/*
 * Keeps an ordered list of descriptive statistical function groups and exposes it through index,
 * array and enumeration accessors that Castor's list handler also uses. While unmarshalling, the
 * descriptor's handler calls addDescriptiveFunctionGroup once per element, in document order. When
 * marshalling, it reads the array returned by getDescriptiveFunctionGroup(). The untyped list is
 * the only state, and each getter casts entries back to
 * DescriptiveStatisticalFunctionGroupComplexType. Marshal, unmarshal and validation delegate to
 * Castor's static helpers.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"unchecked", "ALL"})
public class DescriptiveStatisticalFunctionGroupsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _descriptiveFunctionGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionGroupsGroup() {
        super();
        // Created empty here, so accessors never see a null list. The count is 0 and the array
        // getter returns a zero-length array until items are added.
        _descriptiveFunctionGroupList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     *
     * @param vDescriptiveFunctionGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDescriptiveFunctionGroup(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType vDescriptiveFunctionGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; nulls and duplicates are accepted as they are.
        _descriptiveFunctionGroupList.add(vDescriptiveFunctionGroup);
    }

    /**
     * 
     *
     * @param index
     * @param vDescriptiveFunctionGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDescriptiveFunctionGroup(final int index, final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType vDescriptiveFunctionGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. ArrayList throws IndexOutOfBoundsException for
        // an index below 0 or above the current size: for a list of 2, index 2 appends and index 3
        // throws.
        _descriptiveFunctionGroupList.add(index, vDescriptiveFunctionGroup);
    }

    /**
     * Method clearDescriptiveFunctionGroup
     */
    public void clearDescriptiveFunctionGroup() {
        _descriptiveFunctionGroupList.clear();
    }

    /**
     * Method enumerateDescriptiveFunctionGroup
     */
    public java.util.Enumeration enumerateDescriptiveFunctionGroup() {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_descriptiveFunctionGroupList.iterator());
    }

    /**
     * Method getDescriptiveFunctionGroup
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType getDescriptiveFunctionGroup(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _descriptiveFunctionGroupList.size())) {
            // A negative index is rejected here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType) _descriptiveFunctionGroupList.get(index);
    }

    /**
     * Method getDescriptiveFunctionGroup
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType[] getDescriptiveFunctionGroup() {
        final int size = _descriptiveFunctionGroupList.size();
        // A new array is built on each call, so resizing or refilling it never affects the list,
        // though its elements are the same objects the list holds.
        final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType[] mArray = new nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType) _descriptiveFunctionGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDescriptiveFunctionGroupCount
     */
    public int getDescriptiveFunctionGroupCount() {
        // Zero for a new or cleared instance.
        return _descriptiveFunctionGroupList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Any ValidationException reports false, and the exception detail is dropped.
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
        // Castor marshals this object to the writer using its class descriptor and may throw
        // ValidationException instead of writing.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer form, but produces SAX events for the handler.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDescriptiveFunctionGroup
     *
     * @param vDescriptiveFunctionGroup
     */
    public boolean removeDescriptiveFunctionGroup(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType vDescriptiveFunctionGroup) {
        // Removes only the first entry equal to the argument and returns false if none matches.
        return _descriptiveFunctionGroupList.remove(vDescriptiveFunctionGroup);
    }

    /**
     * 
     *
     * @param index
     * @param vDescriptiveFunctionGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDescriptiveFunctionGroup(final int index, final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType vDescriptiveFunctionGroup)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _descriptiveFunctionGroupList.size())) {
            // A negative index is rejected here. set replaces an entry and never grows the list.
            throw new IndexOutOfBoundsException();
        }
        // The replaced element is discarded, not returned.
        _descriptiveFunctionGroupList.set(index, vDescriptiveFunctionGroup);
    }

    /**
     * 
     *
     * @param vDescriptiveFunctionGroupArray
     */
    public void setDescriptiveFunctionGroup(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType[] vDescriptiveFunctionGroupArray) {
        //-- copy array
        _descriptiveFunctionGroupList.clear();

        // The list is cleared before the array length is read, so a null array leaves the list
        // empty before the NullPointerException. Elements are added by reference, in array order.
        for (int i = 0; i < vDescriptiveFunctionGroupArray.length; i++) {
            _descriptiveFunctionGroupList.add(vDescriptiveFunctionGroupArray[i]);
        }
    }

    /**
     * Method unmarshalDescriptiveStatisticalFunctionGroupsGroup
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup unmarshalDescriptiveStatisticalFunctionGroupsGroup(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the reader's XML, and the cast narrows its Object
        // result.
        return (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against its descriptor's rules, such as needing at least one
        // descriptiveFunctionGroup entry.
        validator.validate(this);
    }

}
