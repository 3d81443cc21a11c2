package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoiceSequence.
 */
public class RatingCurveEquationComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _a;

    /**
     * keeps track of state for field: _a
     */
    private boolean _has_a;

    private double _b;

    /**
     * keeps track of state for field: _b
     */
    private boolean _has_b;

    private double _c;

    /**
     * keeps track of state for field: _c
     */
    private boolean _has_c;

    private nl.ixvodex.fews.castor.types.EquationEnumStringType _equation;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteA(
    ) {
        this._has_a= false;
    }

    /**
     */
    public void deleteB(
    ) {
        this._has_b= false;
    }

    /**
     */
    public void deleteC(
    ) {
        this._has_c= false;
    }

    /**
     * Returns the value of field 'a'.
     * 
     * @return the value of field 'A'.
     */
    public double getA(
    ) {
        return this._a;
    }

    /**
     * Returns the value of field 'b'.
     * 
     * @return the value of field 'B'.
     */
    public double getB(
    ) {
        return this._b;
    }

    /**
     * Returns the value of field 'c'.
     * 
     * @return the value of field 'C'.
     */
    public double getC(
    ) {
        return this._c;
    }

    /**
     * Returns the value of field 'equation'.
     * 
     * @return the value of field 'Equation'.
     */
    public nl.ixvodex.fews.castor.types.EquationEnumStringType getEquation(
    ) {
        return this._equation;
    }

    /**
     * Method hasA.
     * 
     * @return true if at least one A has been added
     */
    public boolean hasA(
    ) {
        return this._has_a;
    }

    /**
     * Method hasB.
     * 
     * @return true if at least one B has been added
     */
    public boolean hasB(
    ) {
        return this._has_b;
    }

    /**
     * Method hasC.
     * 
     * @return true if at least one C has been added
     */
    public boolean hasC(
    ) {
        return this._has_c;
    }

    /**
     * Sets the value of field 'a'.
     * 
     * @param a the value of field 'a'.
     */
    public void setA(
            final double a) {
        this._a = a;
        this._has_a = true;
    }

    /**
     * Sets the value of field 'b'.
     * 
     * @param b the value of field 'b'.
     */
    public void setB(
            final double b) {
        this._b = b;
        this._has_b = true;
    }

    /**
     * Sets the value of field 'c'.
     * 
     * @param c the value of field 'c'.
     */
    public void setC(
            final double c) {
        this._c = c;
        this._has_c = true;
    }

    /**
     * Sets the value of field 'equation'.
     * 
     * @param equation the value of field 'equation'.
     */
    public void setEquation(
            final nl.ixvodex.fews.castor.types.EquationEnumStringType equation) {
        this._equation = equation;
    }

}
