package nl.ixvodex.fews.castor;

/**
 * Class EnumerationItemComplexType.
 */
public class EnumerationItemComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnumerationItemComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnumerationItemComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

}
