package nl.ixvodex.fews.castor;

/**
 * Class AttributeChoice.
 */
public class AttributeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributeChoiceSequence _attributeChoiceSequence;

    private nl.ixvodex.fews.castor.AttributeChoiceSequence2 _attributeChoiceSequence2;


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
    public nl.ixvodex.fews.castor.AttributeChoiceSequence getAttributeChoiceSequence(
    ) {
        return this._attributeChoiceSequence;
    }

    /**
     * Returns the value of field 'attributeChoiceSequence2'.
     * 
     * @return the value of field 'AttributeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.AttributeChoiceSequence2 getAttributeChoiceSequence2(
    ) {
        return this._attributeChoiceSequence2;
    }

    /**
     * Sets the value of field 'attributeChoiceSequence'.
     * 
     * @param attributeChoiceSequence the value of field 'attributeChoiceSequence'.
     */
    public void setAttributeChoiceSequence(
            final nl.ixvodex.fews.castor.AttributeChoiceSequence attributeChoiceSequence) {
        this._attributeChoiceSequence = attributeChoiceSequence;
    }

    /**
     * Sets the value of field 'attributeChoiceSequence2'.
     * 
     * @param attributeChoiceSequence2 the value of field 'attributeChoiceSequence2'.
     */
    public void setAttributeChoiceSequence2(
            final nl.ixvodex.fews.castor.AttributeChoiceSequence2 attributeChoiceSequence2) {
        this._attributeChoiceSequence2 = attributeChoiceSequence2;
    }

}
