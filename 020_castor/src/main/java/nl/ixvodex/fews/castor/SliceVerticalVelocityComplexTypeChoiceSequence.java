package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexTypeChoiceSequence.
 */
public class SliceVerticalVelocityComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _lowerFaceVelocityFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _upperFaceVelocityFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'LowerFaceVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getLowerFaceVelocityFieldTimeSeriesSet(
    ) {
        return this._lowerFaceVelocityFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UpperFaceVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUpperFaceVelocityFieldTimeSeriesSet(
    ) {
        return this._upperFaceVelocityFieldTimeSeriesSet;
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
     * Sets the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     * 
     * @param lowerFaceVelocityFieldTimeSeriesSet the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     */
    public void setLowerFaceVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType lowerFaceVelocityFieldTimeSeriesSet) {
        this._lowerFaceVelocityFieldTimeSeriesSet = lowerFaceVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     * 
     * @param upperFaceVelocityFieldTimeSeriesSet the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     */
    public void setUpperFaceVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType upperFaceVelocityFieldTimeSeriesSet) {
        this._upperFaceVelocityFieldTimeSeriesSet = upperFaceVelocityFieldTimeSeriesSet;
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
