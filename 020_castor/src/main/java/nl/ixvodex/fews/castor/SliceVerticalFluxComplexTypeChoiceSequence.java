package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexTypeChoiceSequence.
 */
public class SliceVerticalFluxComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _lowerFaceFluxFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _upperFaceFluxFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'LowerFaceFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getLowerFaceFluxFieldTimeSeriesSet(
    ) {
        return this._lowerFaceFluxFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UpperFaceFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUpperFaceFluxFieldTimeSeriesSet(
    ) {
        return this._upperFaceFluxFieldTimeSeriesSet;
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
     * Sets the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     * 
     * @param lowerFaceFluxFieldTimeSeriesSet the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     */
    public void setLowerFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType lowerFaceFluxFieldTimeSeriesSet) {
        this._lowerFaceFluxFieldTimeSeriesSet = lowerFaceFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     * 
     * @param upperFaceFluxFieldTimeSeriesSet the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     */
    public void setUpperFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType upperFaceFluxFieldTimeSeriesSet) {
        this._upperFaceFluxFieldTimeSeriesSet = upperFaceFluxFieldTimeSeriesSet;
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
