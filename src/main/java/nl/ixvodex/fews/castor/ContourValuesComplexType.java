package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ContourValuesComplexType.
 */
public class ContourValuesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal value storage
     */
    private java.util.ArrayList _valueList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public ContourValuesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(final float vValue)
    throws java.lang.IndexOutOfBoundsException {
        // Each float is boxed to a Float because the raw list stores objects. The getters unbox it
        // again.
        this._valueList.add(new Float(vValue));
    }

    /**
     * 
     * @param index
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(final int index, final float vValue)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later ones up. An index equal to the
        // count appends.
        this._valueList.add(index, new Float(vValue));
    }

    /**
     * Method clearValue
     */
    public void clearValue()
    {
        this._valueList.clear();
    }

    /**
     * Method enumerateValue.
     * 
     * @return an Enumeration over all java.lang.Float elements
     */
    public java.util.Enumeration enumerateValue()
    {
        // Yields Float objects, not primitives. The list must not change while the enumeration is
        // used.
        return new org.exolab.castor.util.IteratorEnumeration(this._valueList.iterator());
    }

    /**
     * Method getValue.
     * 
     * @param index
     * @return the value of the java.lang.Float at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public float getValue(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._valueList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // These methods only ever store Float objects, so the cast and unboxing hold for entries
        // added through them.
        return ((Float) _valueList.get(index)).floatValue();
    }

    /**
     * Method getValue.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public float[] getValue()
    {
        int size = this._valueList.size();
        // Returns a new primitive array, so changes to it never reach the list.
        float[] mArray = new float[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = ((Float) _valueList.get(index)).floatValue();
        }
        return mArray;
    }

    /**
     * Method getValueCount.
     * 
     * @return the size of this collection
     */
    public int getValueCount()
    {
        return this._valueList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // A ValidationException is reported as false; other exceptions pass through.
        try {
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vValue
     * @return true if the object was removed from the collection.
     */
    public boolean removeValue(final float vValue)
    {
        // Matching uses Float.equals, which compares bit patterns: NaN finds a stored NaN, but
        // removing 0.0f does not remove a stored -0.0f. Only the first match goes.
        boolean removed = _valueList.remove(new Float(vValue));
        return removed;
    }

    /**
     * 
     * @param index
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValue(final int index, final float vValue)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._valueList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._valueList.set(index, new Float(vValue));
    }

    /**
     * 
     * @param vValueArray
     */
    public void setValue(final float[] vValueArray)
    {
        //-- copy array
        _valueList.clear();

        for (int i = 0; i < vValueArray.length; i++) {
                // Clearing first makes the array replace the contents. Each element is boxed
                // separately as it is added.
                this._valueList.add(new Float(vValueArray[i]));
        }
    }

    /**
     * Method unmarshalContourValuesComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ContourValuesComplexType
     */
    public static nl.ixvodex.fews.castor.ContourValuesComplexType unmarshalContourValuesComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.ContourValuesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ContourValuesComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
