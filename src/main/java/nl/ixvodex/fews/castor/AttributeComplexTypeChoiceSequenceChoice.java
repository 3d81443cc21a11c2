package nl.ixvodex.fews.castor;

/**
 * Class AttributeComplexTypeChoiceSequenceChoice.
 */
public class AttributeComplexTypeChoiceSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _regularExpression;

    private java.util.ArrayList _enumerationValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeComplexTypeChoiceSequenceChoice() {
        super();
        this._enumerationValueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getEnumerationValue.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getEnumerationValue(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._enumerationValueList.toArray(array);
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
