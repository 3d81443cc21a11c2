package nl.ixvodex.fews.castor;

/**
 * Class ChartAxisRatingCurveComplexType.
 */
public class ChartAxisRatingCurveComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ratingCurveId;

    private boolean _reverse;

    /**
     * keeps track of state for field: _reverse
     */
    private boolean _hasReverse;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartAxisRatingCurveComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ratingCurveId'.
     * 
     * @return the value of field 'RatingCurveId'.
     */
    public java.lang.String getRatingCurveId(
    ) {
        return this._ratingCurveId;
    }

    /**
     * Returns the value of field 'reverse'.
     * 
     * @return the value of field 'Reverse'.
     */
    public boolean getReverse(
    ) {
        return this._reverse;
    }

    /**
     * Method hasReverse.
     * 
     * @return true if at least one Reverse has been added
     */
    public boolean hasReverse(
    ) {
        return this._hasReverse;
    }

    /**
     * Sets the value of field 'ratingCurveId'.
     * 
     * @param ratingCurveId the value of field 'ratingCurveId'.
     */
    public void setRatingCurveId(
            final java.lang.String ratingCurveId) {
        this._ratingCurveId = ratingCurveId;
    }

    /**
     * Sets the value of field 'reverse'.
     * 
     * @param reverse the value of field 'reverse'.
     */
    public void setReverse(
            final boolean reverse) {
        this._reverse = reverse;
        this._hasReverse = true;
    }

}
