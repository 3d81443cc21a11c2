package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.pi.types.DimensionTypeEnumStringType;

/**
 * Class DataDimensionComplexType.
 */
public class DataDimensionComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * unique identifier
     */
    private java.lang.String _id;

    /**
     * name
     */
    private java.lang.String _name;

    /**
     * dimension type
     */
    private DimensionTypeEnumStringType _dimensionType = DimensionTypeEnumStringType.valueOf("array");

    /**
     * the number of dimension. 1 ->1-d array, 2 ->2-d array, ...
     */
    private int _numOfDimension = 1;

    /**
     * keeps track of state for field: _numOfDimension
     */
    private boolean _has_numOfDimension;

    /**
     * description
     */
    private java.lang.String _description;


    /**
     * Holds DimensionSizeComplexType entries in a raw ArrayList, so nulls and duplicates are
     * accepted.
     */
    private java.util.ArrayList _dimensionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataDimensionComplexType() {
        super();
        // The field initializer already assigned this default. Both leave "array" as the dimension
        // type until a setter or the unmarshaller replaces it.
        setDimensionType(DimensionTypeEnumStringType.valueOf("array"));
        // Created here so that counts start at zero and the array getter never meets a null list.
        this._dimensionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addDimension
     * 
     * @param vDimension
     */
    public void addDimension(final nl.ixvodex.fews.castor.pi.DimensionSizeComplexType vDimension) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. This form never raises the declared IndexOutOfBoundsException.
        this._dimensionList.add(vDimension);
    }

    /**
     * Method addDimension
     * 
     * @param index
     * @param vDimension
     */
    public void addDimension(final int index, final nl.ixvodex.fews.castor.pi.DimensionSizeComplexType vDimension) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add rejects an index below 0 or above the size. An index equal to the size
        // appends.
        this._dimensionList.add(index, vDimension);
    }

    /**
     * Method clearDimension
     */
    public void clearDimension() {
        this._dimensionList.clear();
    }

    /**
     * Method deleteNumOfDimension
     */
    public void deleteNumOfDimension() {
        // Only the flag is cleared. getNumOfDimension keeps returning the last value set, or the
        // default 1.
        this._has_numOfDimension= false;
    }

    /**
     * Method enumerateDimension
     */
    public java.util.Enumeration enumerateDimension() {
        // The enumeration walks the live list. Changing the list while it is in use makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dimensionList.iterator());
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: description
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Method getDimension
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.DimensionSizeComplexType getDimension(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dimensionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from the check
        // above or from ArrayList.get.
        return (nl.ixvodex.fews.castor.pi.DimensionSizeComplexType) _dimensionList.get(index);
    }

    /**
     * Method getDimension
     */
    public nl.ixvodex.fews.castor.pi.DimensionSizeComplexType[] getDimension() {
        // A new array on every call. Changing it leaves the list untouched, but the elements are
        // shared.
        int size = this._dimensionList.size();
        nl.ixvodex.fews.castor.pi.DimensionSizeComplexType[] mArray = new nl.ixvodex.fews.castor.pi.DimensionSizeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.DimensionSizeComplexType) this._dimensionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDimensionCount
     */
    public int getDimensionCount() {
        return this._dimensionList.size();
    }

    /**
     * Returns the value of field 'dimensionType'. The field
     * 'dimensionType' has the following description: dimension
     * type
     * 
     * @return the value of field 'DimensionType'.
     */
    public DimensionTypeEnumStringType getDimensionType() {
        return this._dimensionType;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: unique identifier
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: name
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'numOfDimension'. The field
     * 'numOfDimension' has the following description: the number
     * of dimension. 1 ->1-d array, 2 ->2-d array, ...
     * 
     * @return the value of field 'NumOfDimension'.
     */
    public int getNumOfDimension() {
        // Returns 1 even when no value was ever set, because the field starts at 1 while the
        // presence flag starts false.
        return this._numOfDimension;
    }

    /**
     * Method hasNumOfDimension
     */
    public boolean hasNumOfDimension() {
        return this._has_numOfDimension;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDimension
     * 
     * @param vDimension
     */
    public boolean removeDimension(final nl.ixvodex.fews.castor.pi.DimensionSizeComplexType vDimension) {
        // Matches by equals and removes only the first equal entry. false means none matched.
        boolean removed = _dimensionList.remove(vDimension);
        return removed;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: description
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Method setDimension
     * 
     * @param index
     * @param vDimension
     */
    public void setDimension(final int index, final nl.ixvodex.fews.castor.pi.DimensionSizeComplexType vDimension) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._dimensionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. An index outside 0 to size-1 throws IndexOutOfBoundsException, here
        // or from ArrayList.set.
        this._dimensionList.set(index, vDimension);
    }

    /**
     * Method setDimension
     * 
     * @param dimensionArray
     */
    public void setDimension(nl.ixvodex.fews.castor.pi.DimensionSizeComplexType[] dimensionArray) {
        //-- copy array
        _dimensionList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty when the
        // NullPointerException is thrown.
        for (int i = 0; i < dimensionArray.length; i++) {
            this._dimensionList.add(dimensionArray[i]);
        }
    }

    /**
     * Sets the value of field 'dimensionType'. The field
     * 'dimensionType' has the following description: dimension
     * type
     * 
     * @param dimensionType the value of field 'dimensionType'.
     */
    public void setDimensionType(final DimensionTypeEnumStringType dimensionType) {
        // No null check is made here; null is stored and later returned as is.
        this._dimensionType = dimensionType;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: unique identifier
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: name
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'numOfDimension'. The field
     * 'numOfDimension' has the following description: the number
     * of dimension. 1 ->1-d array, 2 ->2-d array, ...
     * 
     * @param numOfDimension the value of field 'numOfDimension'.
     */
    public void setNumOfDimension(final int numOfDimension) {
        this._numOfDimension = numOfDimension;
        // Marks the value present even when it equals the default 1.
        this._has_numOfDimension = true;
    }

    /**
     * Method unmarshalDataDimensionComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.DataDimensionComplexType unmarshalDataDimensionComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (nl.ixvodex.fews.castor.pi.DataDimensionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.DataDimensionComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
