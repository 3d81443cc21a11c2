package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationCoefficientComplexType.
 */
public class RatingCurveEquationCoefficientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private double _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationCoefficientComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public double getValue(
    ) {
        return this._value;
    }

}
