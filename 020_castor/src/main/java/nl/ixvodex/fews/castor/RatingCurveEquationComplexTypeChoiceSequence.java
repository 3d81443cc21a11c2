package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoiceSequence.
 */
public class RatingCurveEquationComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _a;

    private double _b;

    private double _c;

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

}
