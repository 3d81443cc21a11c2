package nl.ixvodex.fews.castor;

/**
 * Class SubPlotComplexTypeSequence.
 */
public class SubPlotComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem _subPlotComplexTypeSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SubPlotComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'subPlotComplexTypeSequenceItem'.
     * 
     * @return the value of field 'SubPlotComplexTypeSequenceItem'.
     */
    public nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem getSubPlotComplexTypeSequenceItem(
    ) {
        return this._subPlotComplexTypeSequenceItem;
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
     * Sets the value of field 'subPlotComplexTypeSequenceItem'.
     * 
     * @param subPlotComplexTypeSequenceItem the value of field 'subPlotComplexTypeSequenceItem'.
     */
    public void setSubPlotComplexTypeSequenceItem(
            final nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem subPlotComplexTypeSequenceItem) {
        this._subPlotComplexTypeSequenceItem = subPlotComplexTypeSequenceItem;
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
