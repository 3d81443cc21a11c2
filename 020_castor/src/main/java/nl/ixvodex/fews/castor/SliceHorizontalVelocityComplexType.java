package nl.ixvodex.fews.castor;

/**
 * Class SliceHorizontalVelocityComplexType.
 */
public class SliceHorizontalVelocityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _invertedYDirection;

    /**
     * keeps track of state for field: _invertedYDirection
     */
    private boolean _has_invertedYDirection;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _outputTimeSeriesSetList;

    private boolean _staggeredGrid;

    /**
     * keeps track of state for field: _staggeredGrid
     */
    private boolean _has_staggeredGrid;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _uVelocityFieldTimeSeriesSetList;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _vVelocityFieldTimeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceHorizontalVelocityComplexType() {
        super();
        this._outputTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
        this._uVelocityFieldTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
        this._vVelocityFieldTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.SliceHorizontalVelocityComplexType()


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
     * Method addUVelocityFieldTimeSeriesSet.
     * 
     * @param vUVelocityFieldTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vUVelocityFieldTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._uVelocityFieldTimeSeriesSetList.add(vUVelocityFieldTimeSeriesSet);
    }

    /**
     * Method addVVelocityFieldTimeSeriesSet.
     * 
     * @param vVVelocityFieldTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vVVelocityFieldTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._vVelocityFieldTimeSeriesSetList.add(vVVelocityFieldTimeSeriesSet);
    }

    /**
     */
    public void deleteInvertedYDirection(
    ) {
        this._has_invertedYDirection= false;
    }

    /**
     */
    public void deleteStaggeredGrid(
    ) {
        this._has_staggeredGrid= false;
    }

    /**
     * Returns the value of field 'invertedYDirection'.
     * 
     * @return the value of field 'InvertedYDirection'.
     */
    public boolean getInvertedYDirection(
    ) {
        return this._invertedYDirection;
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
     * Returns the value of field 'staggeredGrid'.
     * 
     * @return the value of field 'StaggeredGrid'.
     */
    public boolean getStaggeredGrid(
    ) {
        return this._staggeredGrid;
    }

    /**
     * Method getUVelocityFieldTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getUVelocityFieldTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._uVelocityFieldTimeSeriesSetList.toArray(array);
    }

    /**
     * Method getVVelocityFieldTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getVVelocityFieldTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._vVelocityFieldTimeSeriesSetList.toArray(array);
    }

    /**
     * Method hasInvertedYDirection.
     * 
     * @return true if at least one InvertedYDirection has been added
     */
    public boolean hasInvertedYDirection(
    ) {
        return this._has_invertedYDirection;
    }

    /**
     * Method hasStaggeredGrid.
     * 
     * @return true if at least one StaggeredGrid has been added
     */
    public boolean hasStaggeredGrid(
    ) {
        return this._has_staggeredGrid;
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
     * Sets the value of field 'invertedYDirection'.
     * 
     * @param invertedYDirection the value of field 'invertedYDirection'.
     */
    public void setInvertedYDirection(
            final boolean invertedYDirection) {
        this._invertedYDirection = invertedYDirection;
        this._has_invertedYDirection = true;
    }

    /**
     * Sets the value of field 'staggeredGrid'.
     * 
     * @param staggeredGrid the value of field 'staggeredGrid'.
     */
    public void setStaggeredGrid(
            final boolean staggeredGrid) {
        this._staggeredGrid = staggeredGrid;
        this._has_staggeredGrid = true;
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
