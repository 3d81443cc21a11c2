package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoice.
 */
public class RatingCurveEquationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence _ratingCurveEquationComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 _ratingCurveEquationComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'RatingCurveEquationComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence getRatingCurveEquationComplexTypeChoiceSequence(
    ) {
        return this._ratingCurveEquationComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'RatingCurveEquationComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 getRatingCurveEquationComplexTypeChoiceSequence2(
    ) {
        return this._ratingCurveEquationComplexTypeChoiceSequence2;
    }

    /**
     * Sets the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     * 
     * @param ratingCurveEquationComplexTypeChoiceSequence the value of field 'ratingCurveEquationComplexTypeChoiceSequence'.
     */
    public void setRatingCurveEquationComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence ratingCurveEquationComplexTypeChoiceSequence) {
        this._ratingCurveEquationComplexTypeChoiceSequence = ratingCurveEquationComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     * 
     * @param ratingCurveEquationComplexTypeChoiceSequence2 the value of field 'ratingCurveEquationComplexTypeChoiceSequence2'.
     */
    public void setRatingCurveEquationComplexTypeChoiceSequence2(
            final nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2 ratingCurveEquationComplexTypeChoiceSequence2) {
        this._ratingCurveEquationComplexTypeChoiceSequence2 = ratingCurveEquationComplexTypeChoiceSequence2;
    }

}
