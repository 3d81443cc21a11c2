package nl.ixvodex.fews.castor;

/**
 * Class TextComponentBehaviourDefinitionComplexType.
 */
public class TextComponentBehaviourDefinitionComplexType extends nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReplaceTagsComplexType _replaceTags;


      //----------------/
     //- Constructors -/
    //----------------/

    public TextComponentBehaviourDefinitionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'replaceTags'.
     * 
     * @return the value of field 'ReplaceTags'.
     */
    public nl.ixvodex.fews.castor.ReplaceTagsComplexType getReplaceTags(
    ) {
        return this._replaceTags;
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
     * Sets the value of field 'replaceTags'.
     * 
     * @param replaceTags the value of field 'replaceTags'.
     */
    public void setReplaceTags(
            final nl.ixvodex.fews.castor.ReplaceTagsComplexType replaceTags) {
        this._replaceTags = replaceTags;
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
