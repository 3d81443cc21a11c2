package nl.ixvodex.fews.castor;

/**
 * Class AttributeComplexTypeChoice.
 */
public class AttributeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _boolean;

    private nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequence _attributeComplexTypeChoiceSequence;

    private java.lang.String _number;

    private java.lang.String _dateTime;

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'AttributeComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.AttributeComplexTypeChoiceSequence getAttributeComplexTypeChoiceSequence(
    ) {
        return this._attributeComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'boolean'.
     * 
     * @return the value of field 'Boolean'.
     */
    public java.lang.String getBoolean(
    ) {
        return this._boolean;
    }

    /**
     * Returns the value of field 'dateTime'.
     * 
     * @return the value of field 'DateTime'.
     */
    public java.lang.String getDateTime(
    ) {
        return this._dateTime;
    }

    /**
     * Returns the value of field 'number'.
     * 
     * @return the value of field 'Number'.
     */
    public java.lang.String getNumber(
    ) {
        return this._number;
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
