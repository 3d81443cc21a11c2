package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleModifiersComplexType.
 */
public class MergeSimpleModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType _reverseOrderModifiers;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reverseOrderModifiers'.
     * 
     * @return the value of field 'ReverseOrderModifiers'.
     */
    public nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType getReverseOrderModifiers(
    ) {
        return this._reverseOrderModifiers;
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
     * Sets the value of field 'reverseOrderModifiers'.
     * 
     * @param reverseOrderModifiers the value of field 'reverseOrderModifiers'.
     */
    public void setReverseOrderModifiers(
            final nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType reverseOrderModifiers) {
        this._reverseOrderModifiers = reverseOrderModifiers;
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
