package nl.ixvodex.fews.castor;

/**
 * Class PropertyComplexType.
 */
public class PropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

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
    public java.lang.String getName(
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

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final nl.ixvodex.fews.castor.Value value) {
        this._value = value;
    }

}
