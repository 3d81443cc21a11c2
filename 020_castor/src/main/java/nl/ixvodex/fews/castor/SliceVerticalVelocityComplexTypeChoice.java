package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexTypeChoice.
 */
public class SliceVerticalVelocityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _netVertVelocityFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence _sliceVerticalVelocityComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'netVertVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'NetVertVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getNetVertVelocityFieldTimeSeriesSet(
    ) {
        return this._netVertVelocityFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SliceVerticalVelocityComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence getSliceVerticalVelocityComplexTypeChoiceSequence(
    ) {
        return this._sliceVerticalVelocityComplexTypeChoiceSequence;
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
     * Sets the value of field 'netVertVelocityFieldTimeSeriesSet'.
     * 
     * @param netVertVelocityFieldTimeSeriesSet the value of field 'netVertVelocityFieldTimeSeriesSet'.
     */
    public void setNetVertVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType netVertVelocityFieldTimeSeriesSet) {
        this._netVertVelocityFieldTimeSeriesSet = netVertVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     * 
     * @param sliceVerticalVelocityComplexTypeChoiceSequence the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     */
    public void setSliceVerticalVelocityComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence sliceVerticalVelocityComplexTypeChoiceSequence) {
        this._sliceVerticalVelocityComplexTypeChoiceSequence = sliceVerticalVelocityComplexTypeChoiceSequence;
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
