package nl.ixvodex.fews.castor;

/**
 * Class HardThreshold.
 */
public class HardThreshold implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _lower;

    private double _upper;


      //----------------/
     //- Constructors -/
    //----------------/

    public HardThreshold() {
        super();
    } //-- nl.ixvodex.fews.castor.HardThreshold()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lower'.
     * 
     * @return the value of field 'Lower'.
     */
    public double getLower(
    ) {
        return this._lower;
    }

    /**
     * Returns the value of field 'upper'.
     * 
     * @return the value of field 'Upper'.
     */
    public double getUpper(
    ) {
        return this._upper;
    }

    /**
     * Sets the value of field 'lower'.
     * 
     * @param lower the value of field 'lower'.
     */
    public void setLower(
            final double lower) {
        this._lower = lower;
    }

    /**
     * Sets the value of field 'upper'.
     * 
     * @param upper the value of field 'upper'.
     */
    public void setUpper(
            final double upper) {
        this._upper = upper;
    }

}
