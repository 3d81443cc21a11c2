package nl.ixvodex.fews.castor;

/**
 * Class EnumerateValuesComplexType.
 */
public class EnumerateValuesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnumerateValuesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnumerateValuesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexType getVariable(
    ) {
        return this._variable;
    }

}
