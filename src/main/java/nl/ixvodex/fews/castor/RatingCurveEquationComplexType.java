package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexType.
 */
public class RatingCurveEquationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _flag;

    /**
     * keeps track of state for field: _flag
     */
    private boolean _has_flag;

    private float _lowerLevel;

    /**
     * keeps track of state for field: _lowerLevel
     */
    private boolean _has_lowerLevel;

    private nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice _ratingCurveEquationComplexTypeChoice;

    private float _upperLevel;

    /**
     * keeps track of state for field: _upperLevel
     */
    private boolean _has_upperLevel;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFlag(
    ) {
        this._has_flag= false;
    }

    /**
     */
    public void deleteLowerLevel(
    ) {
        this._has_lowerLevel= false;
    }

    /**
     */
    public void deleteUpperLevel(
    ) {
        this._has_upperLevel= false;
    }

    /**
     * Returns the value of field 'flag'.
     * 
     * @return the value of field 'Flag'.
     */
    public int getFlag(
    ) {
        return this._flag;
    }

    /**
     * Returns the value of field 'lowerLevel'.
     * 
     * @return the value of field 'LowerLevel'.
     */
    public float getLowerLevel(
    ) {
        return this._lowerLevel;
    }

    /**
     * Returns the value of field 'ratingCurveEquationComplexTypeChoice'.
     * 
     * @return the value of field 'RatingCurveEquationComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice getRatingCurveEquationComplexTypeChoice(
    ) {
        return this._ratingCurveEquationComplexTypeChoice;
    }

    /**
     * Returns the value of field 'upperLevel'.
     * 
     * @return the value of field 'UpperLevel'.
     */
    public float getUpperLevel(
    ) {
        return this._upperLevel;
    }

    /**
     * Method hasFlag.
     * 
     * @return true if at least one Flag has been added
     */
    public boolean hasFlag(
    ) {
        return this._has_flag;
    }

    /**
     * Method hasLowerLevel.
     * 
     * @return true if at least one LowerLevel has been added
     */
    public boolean hasLowerLevel(
    ) {
        return this._has_lowerLevel;
    }

    /**
     * Method hasUpperLevel.
     * 
     * @return true if at least one UpperLevel has been added
     */
    public boolean hasUpperLevel(
    ) {
        return this._has_upperLevel;
    }

    /**
     * Sets the value of field 'flag'.
     * 
     * @param flag the value of field 'flag'.
     */
    public void setFlag(
            final int flag) {
        this._flag = flag;
        this._has_flag = true;
    }

    /**
     * Sets the value of field 'lowerLevel'.
     * 
     * @param lowerLevel the value of field 'lowerLevel'.
     */
    public void setLowerLevel(
            final float lowerLevel) {
        this._lowerLevel = lowerLevel;
        this._has_lowerLevel = true;
    }

    /**
     * Sets the value of field 'ratingCurveEquationComplexTypeChoice'.
     * 
     * @param ratingCurveEquationComplexTypeChoice the value of field 'ratingCurveEquationComplexTypeChoice'.
     */
    public void setRatingCurveEquationComplexTypeChoice(
            final nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice ratingCurveEquationComplexTypeChoice) {
        this._ratingCurveEquationComplexTypeChoice = ratingCurveEquationComplexTypeChoice;
    }

    /**
     * Sets the value of field 'upperLevel'.
     * 
     * @param upperLevel the value of field 'upperLevel'.
     */
    public void setUpperLevel(
            final float upperLevel) {
        this._upperLevel = upperLevel;
        this._has_upperLevel = true;
    }

}
