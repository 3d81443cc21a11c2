package nl.ixvodex.fews.castor;

/**
 * Class FilterGaussianCoefficientSetComplexType.
 */
public class FilterGaussianCoefficientSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _bandWidth;

    /**
     * keeps track of state for field: _bandWidth
     */
    private boolean _hasBandWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterGaussianCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterGaussianCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteBandWidth(
    ) {
        this._hasBandWidth= false;
    }

    /**
     * Returns the value of field 'bandWidth'.
     * 
     * @return the value of field 'BandWidth'.
     */
    public float getBandWidth(
    ) {
        return this._bandWidth;
    }

    /**
     * Method hasBandWidth.
     * 
     * @return true if at least one BandWidth has been added
     */
    public boolean hasBandWidth(
    ) {
        return this._hasBandWidth;
    }

    /**
     * Sets the value of field 'bandWidth'.
     * 
     * @param bandWidth the value of field 'bandWidth'.
     */
    public void setBandWidth(
            final float bandWidth) {
        this._bandWidth = bandWidth;
        this._hasBandWidth = true;
    }

}
