package nl.ixvodex.fews.castor;

/**
 * Class ThresholdComplexType.
 * 
 * Lower and upper limit of a time series value, as the hard and soft thresholds of a time series
 * check.
 */
public class ThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _lower.
     */
    private double _lower;

    /**
     * Field _upper.
     */
    private double _upper;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public double getLower(
    ) {
        return this._lower;
    }

    public double getUpper(
    ) {
        return this._upper;
    }

    public void setLower(
            final double lower) {
        this._lower = lower;
    }

    public void setUpper(
            final double upper) {
        this._upper = upper;
    }

}
