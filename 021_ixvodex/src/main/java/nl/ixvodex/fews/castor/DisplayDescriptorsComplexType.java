package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class DisplayDescriptorsComplexType.
 */
public class DisplayDescriptorsComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version
     */
    private java.lang.String _version = "1.0";

    /**
     * Field _displayDescriptorList
     */
    private java.util.ArrayList _displayDescriptorList;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayDescriptorsComplexType() {
        super();
        // version starts at "1.0" both from the field initializer and from this call.
        setVersion("1.0");
        // The list is created up front, so the count starts at 0 and the list accessors never see
        // a null list.
        _displayDescriptorList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addDisplayDescriptor.
     *
     * @param vDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayDescriptor(nl.ixvodex.fews.castor.DisplayDescriptorComplexType vDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        // This appends at the end. The ArrayList also accepts duplicates and null.
        _displayDescriptorList.add(vDisplayDescriptor);
    }

    /**
     * Method addDisplayDescriptor.
     *
     * @param index
     * @param vDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayDescriptor(int index, nl.ixvodex.fews.castor.DisplayDescriptorComplexType vDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        // index may run from 0 to the current size, where size means append. Outside that range
        // ArrayList throws IndexOutOfBoundsException.
        _displayDescriptorList.add(index, vDisplayDescriptor);
    }

    /**
     * Method clearDisplayDescriptor.
     */
    public void clearDisplayDescriptor() {
        _displayDescriptorList.clear();
    }

    /**
     * Method enumerateDisplayDescriptor.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayDescriptorComplexType elements
     */
    public java.util.Enumeration enumerateDisplayDescriptor() {
        // The enumeration walks the live list. Changing the list while enumerating can make the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayDescriptorList.iterator());
    }

    /**
     * Method getDisplayDescriptor.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.DisplayDescriptorComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.DisplayDescriptorComplexType getDisplayDescriptor(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (DisplayDescriptorComplexType) _displayDescriptorList.get(index);
    }

    /**
     * Method getDisplayDescriptor.Returns the contents of the
     * collection in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DisplayDescriptorComplexType[] getDisplayDescriptor() {
        // This builds a new array on each call. The elements are shared with the list, not copied.
        // An empty list gives a zero-length array, never null.
        int size = _displayDescriptorList.size();
        nl.ixvodex.fews.castor.DisplayDescriptorComplexType[] mArray = new nl.ixvodex.fews.castor.DisplayDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DisplayDescriptorComplexType) _displayDescriptorList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDisplayDescriptorCount.
     *
     * @return the size of this collection
     */
    public int getDisplayDescriptorCount() {
        return _displayDescriptorList.size();
    }

    /**
     * Returns the value of field 'version'.
     *
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion() {
        return this._version;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception still propagates.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As the throws clause states, an instance that breaks the schema rules can fail here with
        // a ValidationException instead of producing output.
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
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDisplayDescriptor.
     *
     * @param vDisplayDescriptor
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayDescriptor(nl.ixvodex.fews.castor.DisplayDescriptorComplexType vDisplayDescriptor) {
        // Removal matches with equals and removes only the first match. An absent item returns
        // false and leaves the list unchanged.
        boolean removed = _displayDescriptorList.remove(vDisplayDescriptor);
        return removed;
    }

    /**
     * Method setDisplayDescriptor.
     *
     * @param index
     * @param vDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayDescriptor(int index, nl.ixvodex.fews.castor.DisplayDescriptorComplexType vDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _displayDescriptorList.set(index, vDisplayDescriptor);
    }

    /**
     * Method setDisplayDescriptor.
     *
     * @param displayDescriptorArray
     */
    public void setDisplayDescriptor(nl.ixvodex.fews.castor.DisplayDescriptorComplexType[] displayDescriptorArray) {
        //-- copy array
        _displayDescriptorList.clear();
        // The list is cleared before copying, so the array replaces the contents. A null array
        // throws NullPointerException after the list is already empty.
        for (int i = 0; i < displayDescriptorArray.length; i++) {
            _displayDescriptorList.add(displayDescriptorArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version) {
        this._version = version;
    }

    /**
     * Method unmarshalDisplayDescriptorsComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.DisplayDescriptorsComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayDescriptorsComplexType unmarshalDisplayDescriptorsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is told which class to build.
        return (nl.ixvodex.fews.castor.DisplayDescriptorsComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayDescriptorsComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is used on each call. It checks this object against its class
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
