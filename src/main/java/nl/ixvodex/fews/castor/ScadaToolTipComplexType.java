package nl.ixvodex.fews.castor;

/**
 * Class ScadaToolTipComplexType.
 */
public class ScadaToolTipComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _toolTipText;

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaToolTipComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaToolTipComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'toolTipText'.
     * 
     * @return the value of field 'ToolTipText'.
     */
    public java.lang.String getToolTipText(
    ) {
        return this._toolTipText;
    }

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
     * Sets the value of field 'toolTipText'.
     * 
     * @param toolTipText the value of field 'toolTipText'.
     */
    public void setToolTipText(
            final java.lang.String toolTipText) {
        this._toolTipText = toolTipText;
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
