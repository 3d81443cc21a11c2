package nl.ixvodex.fews.castor;

/**
 * An ordered list of integer options. Values are stored boxed as Integer and returned as int.
 */
public class PredefinedIntegerLocationAttributeOptionsComplexType implements java.io.Serializable {
      //----------------------/
    //- Class/Member Variables -/
    //----------------------/

     private java.util.ArrayList _optionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedIntegerLocationAttributeOptionsComplexType() {
        super();
        // A raw list. Every add and set path in this class stores Integer objects, which the casts
        // in getOption rely on.
        this._optionList = new java.util.ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vOption
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOption(
            final int vOption)
    throws java.lang.IndexOutOfBoundsException {
        // Boxed before storing. Duplicate values are kept as separate entries.
        this._optionList.add(new Integer(vOption));
    }

    /**
     * 
     * 
     * @param index
     * @param vOption
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOption(
            final int index,
            final int vOption)
    throws java.lang.IndexOutOfBoundsException {
        // index equal to the list size appends. An index beyond size makes ArrayList throw
        // IndexOutOfBoundsException.
        this._optionList.add(index, new Integer(vOption));
    }

    /**
     * Method clearOption
     */
    public void clearOption(
    ) {
        this._optionList.clear();
    }

    /**
     * Method enumerateOption
     */
    public java.util.Enumeration enumerateOption(
    ) {
        // The enumeration yields boxed Integer objects, not int. Changing the list while
        // enumerating makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._optionList.iterator());
    }

    /**
     * Method getOption
     * 
     * @param index
     * @return is datatype java.lang.Integer
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public int getOption(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._optionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        Object obj = _optionList.get(index);
        // Unboxes the stored Integer. This relies on the list holding only Integer objects.
        return ((Integer)obj).intValue();
    }

    /**
     * Method getOption
     * 
     * @return value
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public int[] getOption(
    ) {
        // Copies into a new int array, so changes to the result do not reach the list. An empty
        // list gives a zero-length array.
        int size = this._optionList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((Integer) this._optionList.get(index)).intValue();
        }
        return array;
    }

    /**
     * Method getOptionCount
     * 
     * @return size
     */
    public int getOptionCount(
    ) {
        return this._optionList.size();
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vOption
     * @return true if the object was removed from the collection.
     */
    public boolean removeOption(
            final int vOption) {
        // Boxing selects remove(Object), so this removes by value, not by position. With options
        // [5, 2], removeOption(2) removes the value 2 and leaves [5]. Only the first equal value
        // is removed.
        boolean removed = _optionList.remove(new Integer(vOption));
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vOption
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setOption(
            final int index,
            final int vOption)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._optionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the value at index without changing the list size.
        this._optionList.set(index, new Integer(vOption));
    }

    /**
     * 
     * 
     * @param vOptionArray
     */
    public void setOption(
            final int[] vOptionArray) {
        //-- copy array
        _optionList.clear();

        // The list is cleared before copying, so the array replaces the previous contents and
        // duplicates are kept. A null array throws NullPointerException after the list is already
        // empty.
        for (int i = 0; i < vOptionArray.length; i++) {
                this._optionList.add(new Integer(vOptionArray[i]));
        }
    }

    /**
     * Method unmarshalPredefinedIntegerLocationAttributeOptionsComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType unmarshalPredefinedIntegerLocationAttributeOptionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
