package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexTypeChoiceSequence.
 */
public class SliceVerticalFluxComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _lowerFaceFluxFieldTimeSeriesSetList;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _upperFaceFluxFieldTimeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexTypeChoiceSequence() {
        super();
        this._lowerFaceFluxFieldTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
        this._upperFaceFluxFieldTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLowerFaceFluxFieldTimeSeriesSet.
     * 
     * @param vLowerFaceFluxFieldTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLowerFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vLowerFaceFluxFieldTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._lowerFaceFluxFieldTimeSeriesSetList.add(vLowerFaceFluxFieldTimeSeriesSet);
    }

    /**
     * Method addUpperFaceFluxFieldTimeSeriesSet.
     * 
     * @param vUpperFaceFluxFieldTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addUpperFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vUpperFaceFluxFieldTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._upperFaceFluxFieldTimeSeriesSetList.add(vUpperFaceFluxFieldTimeSeriesSet);
    }

    /**
     * Method getLowerFaceFluxFieldTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getLowerFaceFluxFieldTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._lowerFaceFluxFieldTimeSeriesSetList.toArray(array);
    }

    /**
     * Method getUpperFaceFluxFieldTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getUpperFaceFluxFieldTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._upperFaceFluxFieldTimeSeriesSetList.toArray(array);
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
