package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveModifiersComplexType.
 */
public class RatingCurveModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingCurveModifierComplexType _shiftMultiplyRatingCurveModifier;

    private nl.ixvodex.fews.castor.RatingCurveModifierComplexType _tableRatingCurveModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'shiftMultiplyRatingCurveModifier'.
     * 
     * @return the value of field 'ShiftMultiplyRatingCurveModifier'.
     */
    public nl.ixvodex.fews.castor.RatingCurveModifierComplexType getShiftMultiplyRatingCurveModifier(
    ) {
        return this._shiftMultiplyRatingCurveModifier;
    }

    /**
     * Returns the value of field 'tableRatingCurveModifier'.
     * 
     * @return the value of field 'TableRatingCurveModifier'.
     */
    public nl.ixvodex.fews.castor.RatingCurveModifierComplexType getTableRatingCurveModifier(
    ) {
        return this._tableRatingCurveModifier;
    }

    /**
     * Sets the value of field 'shiftMultiplyRatingCurveModifier'.
     * 
     * @param shiftMultiplyRatingCurveModifier the value of field 'shiftMultiplyRatingCurveModifier'.
     */
    public void setShiftMultiplyRatingCurveModifier(
            final nl.ixvodex.fews.castor.RatingCurveModifierComplexType shiftMultiplyRatingCurveModifier) {
        this._shiftMultiplyRatingCurveModifier = shiftMultiplyRatingCurveModifier;
    }

    /**
     * Sets the value of field 'tableRatingCurveModifier'.
     * 
     * @param tableRatingCurveModifier the value of field 'tableRatingCurveModifier'.
     */
    public void setTableRatingCurveModifier(
            final nl.ixvodex.fews.castor.RatingCurveModifierComplexType tableRatingCurveModifier) {
        this._tableRatingCurveModifier = tableRatingCurveModifier;
    }

}
