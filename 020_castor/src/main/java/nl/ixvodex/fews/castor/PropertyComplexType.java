package nl.ixvodex.fews.castor;

/**
 * Class PropertyComplexType.
 */
public class PropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NameStringType _name;

    private nl.ixvodex.fews.castor.Value _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public nl.ixvodex.fews.castor.NameStringType getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public nl.ixvodex.fews.castor.Value getValue(
    ) {
        return this._value;
    }

}
