package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexType.
 */
public class SliceVerticalFluxComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice _sliceVerticalFluxComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexType()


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
     * Returns the value of field 'sliceVerticalFluxComplexTypeChoice'.
     * 
     * @return the value of field 'SliceVerticalFluxComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice getSliceVerticalFluxComplexTypeChoice(
    ) {
        return this._sliceVerticalFluxComplexTypeChoice;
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
     * Sets the value of field 'sliceVerticalFluxComplexTypeChoice'.
     * 
     * @param sliceVerticalFluxComplexTypeChoice the value of field 'sliceVerticalFluxComplexTypeChoice'.
     */
    public void setSliceVerticalFluxComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice sliceVerticalFluxComplexTypeChoice) {
        this._sliceVerticalFluxComplexTypeChoice = sliceVerticalFluxComplexTypeChoice;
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
