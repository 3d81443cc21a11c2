package nl.ixvodex.fews.castor;

/**
 * Class ReviewTransformationChoiceComplexType.
 */
public class ReviewTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AdjustStageRevComplexType _stageRev;

    private nl.ixvodex.fews.castor.TidalBalanceReviewComplexType _tideBalanceReview;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReviewTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stageRev'.
     * 
     * @return the value of field 'StageRev'.
     */
    public nl.ixvodex.fews.castor.AdjustStageRevComplexType getStageRev(
    ) {
        return this._stageRev;
    }

    /**
     * Sets the value of field 'stageRev'.
     * 
     * @param stageRev the value of field 'stageRev'.
     */
    public void setStageRev(
            final nl.ixvodex.fews.castor.AdjustStageRevComplexType stageRev) {
        this._stageRev = stageRev;
    }

    /**
     * Returns the value of field 'tideBalanceReview'.
     * 
     * @return the value of field 'TideBalanceReview'.
     */
    public nl.ixvodex.fews.castor.TidalBalanceReviewComplexType getTideBalanceReview(
    ) {
        return this._tideBalanceReview;
    }

    /**
     * Sets the value of field 'tideBalanceReview'.
     * 
     * @param tideBalanceReview the value of field 'tideBalanceReview'.
     */
    public void setTideBalanceReview(
            final nl.ixvodex.fews.castor.TidalBalanceReviewComplexType tideBalanceReview) {
        this._tideBalanceReview = tideBalanceReview;
    }

}
