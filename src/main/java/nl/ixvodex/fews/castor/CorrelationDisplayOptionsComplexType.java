package nl.ixvodex.fews.castor;

/**
 * Class CorrelationDisplayOptionsComplexType.
 */
public class CorrelationDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EquationOptions _equationOptions;

    private nl.ixvodex.fews.castor.EquationOptions _scatterplotOptions;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationDisplayOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationDisplayOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equationOptions'.
     * 
     * @return the value of field 'EquationOptions'.
     */
    public nl.ixvodex.fews.castor.EquationOptions getEquationOptions(
    ) {
        return this._equationOptions;
    }

    /**
     * Returns the value of field 'scatterplotOptions'.
     * 
     * @return the value of field 'ScatterplotOptions'.
     */
    public nl.ixvodex.fews.castor.EquationOptions getScatterplotOptions(
    ) {
        return this._scatterplotOptions;
    }

    /**
     * Sets the value of field 'equationOptions'.
     * 
     * @param equationOptions the value of field 'equationOptions'.
     */
    public void setEquationOptions(
            final nl.ixvodex.fews.castor.EquationOptions equationOptions) {
        this._equationOptions = equationOptions;
    }

    /**
     * Sets the value of field 'scatterplotOptions'.
     * 
     * @param scatterplotOptions the value of field 'scatterplotOptions'.
     */
    public void setScatterplotOptions(
            final nl.ixvodex.fews.castor.EquationOptions scatterplotOptions) {
        this._scatterplotOptions = scatterplotOptions;
    }

}
