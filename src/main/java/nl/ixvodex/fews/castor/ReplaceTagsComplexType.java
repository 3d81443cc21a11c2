package nl.ixvodex.fews.castor;

/**
 * Class ReplaceTagsComplexType.
 */
public class ReplaceTagsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReplaceTagsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReplaceTagsComplexType()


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

    /**
     * Sets the value of field 'variable'.
     * 
     * @param variable the value of field 'variable'.
     */
    public void setVariable(
            final nl.ixvodex.fews.castor.ScadaVariableComplexType variable) {
        this._variable = variable;
    }

}
