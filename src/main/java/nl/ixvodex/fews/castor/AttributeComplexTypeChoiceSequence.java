package nl.ixvodex.fews.castor;

/**
 * Class AttributeComplexTypeChoiceSequence.
 */
public class AttributeComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequenceChoice _attributeComplexTypeChoiceSequenceChoice;

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeComplexTypeChoiceSequenceChoice'.
     * 
     * @return the value of field 'AttributeComplexTypeChoiceSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequenceChoice getAttributeComplexTypeChoiceSequenceChoice(
    ) {
        return this._attributeComplexTypeChoiceSequenceChoice;
    }

    /**
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

}
