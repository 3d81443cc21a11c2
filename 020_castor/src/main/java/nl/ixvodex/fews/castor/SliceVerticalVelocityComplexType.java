package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexType.
 */
public class SliceVerticalVelocityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice _sliceVerticalVelocityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'outputTimeSeriesSet'.
     * 
     * @return the value of field 'OutputTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getOutputTimeSeriesSet(
    ) {
        return this._outputTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     * 
     * @return the value of field 'SliceVerticalVelocityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice getSliceVerticalVelocityComplexTypeChoice(
    ) {
        return this._sliceVerticalVelocityComplexTypeChoice;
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
     * Sets the value of field 'outputTimeSeriesSet'.
     * 
     * @param outputTimeSeriesSet the value of field 'outputTimeSeriesSet'.
     */
    public void setOutputTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType outputTimeSeriesSet) {
        this._outputTimeSeriesSet = outputTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     * 
     * @param sliceVerticalVelocityComplexTypeChoice the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     */
    public void setSliceVerticalVelocityComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice sliceVerticalVelocityComplexTypeChoice) {
        this._sliceVerticalVelocityComplexTypeChoice = sliceVerticalVelocityComplexTypeChoice;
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
