package nl.ixvodex.fews.castor;

/**
 * Class AttributeComplexTypeChoiceSequenceChoice.
 */
public class AttributeComplexTypeChoiceSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _regularExpression;

    private java.lang.String _enumerationValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeComplexTypeChoiceSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enumerationValue'.
     * 
     * @return the value of field 'EnumerationValue'.
     */
    public java.lang.String getEnumerationValue(
    ) {
        return this._enumerationValue;
    }

    /**
     * Returns the value of field 'regularExpression'.
     * 
     * @return the value of field 'RegularExpression'.
     */
    public java.lang.String getRegularExpression(
    ) {
        return this._regularExpression;
    }

}
