package nl.ixvodex.fews.castor;

/**
 * Class CorrelationDisplayOptionsComplexType.
 */
public class CorrelationDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _equationOptions;

    private java.lang.String _scatterplotOptions;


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
    public java.lang.String getEquationOptions(
    ) {
        return this._equationOptions;
    }

    /**
     * Returns the value of field 'scatterplotOptions'.
     * 
     * @return the value of field 'ScatterplotOptions'.
     */
    public java.lang.String getScatterplotOptions(
    ) {
        return this._scatterplotOptions;
    }

    /**
     * Sets the value of field 'equationOptions'.
     * 
     * @param equationOptions the value of field 'equationOptions'.
     */
    public void setEquationOptions(
            final java.lang.String equationOptions) {
        this._equationOptions = equationOptions;
    }

    /**
     * Sets the value of field 'scatterplotOptions'.
     * 
     * @param scatterplotOptions the value of field 'scatterplotOptions'.
     */
    public void setScatterplotOptions(
            final java.lang.String scatterplotOptions) {
        this._scatterplotOptions = scatterplotOptions;
    }

}
