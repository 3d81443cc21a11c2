package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequenceChoiceSequence.
 */
public class ShapeLayerElementsSequenceChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _labelXAttribute;

    private java.lang.String _labelYAttribute;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequenceChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'labelXAttribute'.
     * 
     * @return the value of field 'LabelXAttribute'.
     */
    public java.lang.String getLabelXAttribute(
    ) {
        return this._labelXAttribute;
    }

    /**
     * Returns the value of field 'labelYAttribute'.
     * 
     * @return the value of field 'LabelYAttribute'.
     */
    public java.lang.String getLabelYAttribute(
    ) {
        return this._labelYAttribute;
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
     * Sets the value of field 'labelXAttribute'.
     * 
     * @param labelXAttribute the value of field 'labelXAttribute'.
     */
    public void setLabelXAttribute(
            final java.lang.String labelXAttribute) {
        this._labelXAttribute = labelXAttribute;
    }

    /**
     * Sets the value of field 'labelYAttribute'.
     * 
     * @param labelYAttribute the value of field 'labelYAttribute'.
     */
    public void setLabelYAttribute(
            final java.lang.String labelYAttribute) {
        this._labelYAttribute = labelYAttribute;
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
