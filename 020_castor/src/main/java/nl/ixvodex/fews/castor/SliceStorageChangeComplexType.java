package nl.ixvodex.fews.castor;

/**
 * Class SliceStorageChangeComplexType.
 */
public class SliceStorageChangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _multiplyByCellSize;

    /**
     * keeps track of state for field: _multiplyByCellSize
     */
    private boolean _has_multiplyByCellSize;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _outputTimeSeriesSetList;

    private nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice _sliceStorageChangeComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceStorageChangeComplexType() {
        super();
        this._outputTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.SliceStorageChangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addOutputTimeSeriesSet.
     * 
     * @param vOutputTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vOutputTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._outputTimeSeriesSetList.add(vOutputTimeSeriesSet);
    }

    /**
     */
    public void deleteMultiplyByCellSize(
    ) {
        this._has_multiplyByCellSize= false;
    }

    /**
     * Returns the value of field 'multiplyByCellSize'.
     * 
     * @return the value of field 'MultiplyByCellSize'.
     */
    public boolean getMultiplyByCellSize(
    ) {
        return this._multiplyByCellSize;
    }

    /**
     * Method getOutputTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getOutputTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._outputTimeSeriesSetList.toArray(array);
    }

    /**
     * Returns the value of field 'sliceStorageChangeComplexTypeChoice'.
     * 
     * @return the value of field 'SliceStorageChangeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice getSliceStorageChangeComplexTypeChoice(
    ) {
        return this._sliceStorageChangeComplexTypeChoice;
    }

    /**
     * Method hasMultiplyByCellSize.
     * 
     * @return true if at least one MultiplyByCellSize has been added
     */
    public boolean hasMultiplyByCellSize(
    ) {
        return this._has_multiplyByCellSize;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'multiplyByCellSize'.
     * 
     * @param multiplyByCellSize the value of field 'multiplyByCellSize'.
     */
    public void setMultiplyByCellSize(
            final boolean multiplyByCellSize) {
        this._multiplyByCellSize = multiplyByCellSize;
        this._has_multiplyByCellSize = true;
    }

    /**
     * Sets the value of field 'sliceStorageChangeComplexTypeChoice'.
     * 
     * @param sliceStorageChangeComplexTypeChoice the value of field 'sliceStorageChangeComplexTypeChoice'.
     */
    public void setSliceStorageChangeComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice sliceStorageChangeComplexTypeChoice) {
        this._sliceStorageChangeComplexTypeChoice = sliceStorageChangeComplexTypeChoice;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
