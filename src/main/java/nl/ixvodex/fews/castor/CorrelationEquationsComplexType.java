package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEquationsComplexType.
 */
public class CorrelationEquationsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.EquationEnumStringType _equationType;

    private int _polynomialOrder;

    /**
     * keeps track of state for field: _polynomialOrder
     */
    private boolean _hasPolynomialOrder;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEquationsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationEquationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deletePolynomialOrder(
    ) {
        this._hasPolynomialOrder= false;
    }

    /**
     * Returns the value of field 'equationType'.
     * 
     * @return the value of field 'EquationType'.
     */
    public nl.ixvodex.fews.castor.types.EquationEnumStringType getEquationType(
    ) {
        return this._equationType;
    }

    /**
     * Returns the value of field 'polynomialOrder'.
     * 
     * @return the value of field 'PolynomialOrder'.
     */
    public int getPolynomialOrder(
    ) {
        return this._polynomialOrder;
    }

    /**
     * Method hasPolynomialOrder.
     * 
     * @return true if at least one PolynomialOrder has been added
     */
    public boolean hasPolynomialOrder(
    ) {
        return this._hasPolynomialOrder;
    }

    /**
     * Sets the value of field 'equationType'.
     * 
     * @param equationType the value of field 'equationType'.
     */
    public void setEquationType(
            final nl.ixvodex.fews.castor.types.EquationEnumStringType equationType) {
        this._equationType = equationType;
    }

    /**
     * Sets the value of field 'polynomialOrder'.
     * 
     * @param polynomialOrder the value of field 'polynomialOrder'.
     */
    public void setPolynomialOrder(
            final int polynomialOrder) {
        this._polynomialOrder = polynomialOrder;
        this._hasPolynomialOrder = true;
    }

}
