package nl.ixvodex.fews.castor;

/**
 * Class AttributeChoice.
 */
public class AttributeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeChoiceSequence;

    private java.lang.String _attributeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeChoiceSequence'.
     * 
     * @return the value of field 'AttributeChoiceSequence'.
     */
    public java.lang.String getAttributeChoiceSequence(
    ) {
        return this._attributeChoiceSequence;
    }

    /**
     * Returns the value of field 'attributeChoiceSequence2'.
     * 
     * @return the value of field 'AttributeChoiceSequence2'.
     */
    public java.lang.String getAttributeChoiceSequence2(
    ) {
        return this._attributeChoiceSequence2;
    }

    /**
     * Sets the value of field 'attributeChoiceSequence'.
     * 
     * @param attributeChoiceSequence the value of field 'attributeChoiceSequence'.
     */
    public void setAttributeChoiceSequence(
            final java.lang.String attributeChoiceSequence) {
        this._attributeChoiceSequence = attributeChoiceSequence;
    }

    /**
     * Sets the value of field 'attributeChoiceSequence2'.
     * 
     * @param attributeChoiceSequence2 the value of field 'attributeChoiceSequence2'.
     */
    public void setAttributeChoiceSequence2(
            final java.lang.String attributeChoiceSequence2) {
        this._attributeChoiceSequence2 = attributeChoiceSequence2;
    }

}
