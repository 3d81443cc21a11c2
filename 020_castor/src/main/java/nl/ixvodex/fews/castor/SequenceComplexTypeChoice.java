package nl.ixvodex.fews.castor;

/**
 * Class SequenceComplexTypeChoice.
 */
public class SequenceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem _sequenceComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SequenceComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SequenceComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sequenceComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SequenceComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem getSequenceComplexTypeChoiceItem(
    ) {
        return this._sequenceComplexTypeChoiceItem;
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
     * Sets the value of field 'sequenceComplexTypeChoiceItem'.
     * 
     * @param sequenceComplexTypeChoiceItem the value of field 'sequenceComplexTypeChoiceItem'.
     */
    public void setSequenceComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem sequenceComplexTypeChoiceItem) {
        this._sequenceComplexTypeChoiceItem = sequenceComplexTypeChoiceItem;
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
