package nl.ixvodex.fews.castor;

/**
 * Class SequenceComplexTypeChoiceItem.
 */
public class SequenceComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ActivityComplexType _activity;

    private nl.ixvodex.fews.castor.CompletedComplexType _completed;

    private nl.ixvodex.fews.castor.DeleteTemporaryComplexType _deleteTemporary;

    private nl.ixvodex.fews.castor.ParallelComplexType _parallel;


      //----------------/
     //- Constructors -/
    //----------------/

    public SequenceComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activity'.
     * 
     * @return the value of field 'Activity'.
     */
    public nl.ixvodex.fews.castor.ActivityComplexType getActivity(
    ) {
        return this._activity;
    }

    /**
     * Returns the value of field 'completed'.
     * 
     * @return the value of field 'Completed'.
     */
    public nl.ixvodex.fews.castor.CompletedComplexType getCompleted(
    ) {
        return this._completed;
    }

    /**
     * Returns the value of field 'deleteTemporary'.
     * 
     * @return the value of field 'DeleteTemporary'.
     */
    public nl.ixvodex.fews.castor.DeleteTemporaryComplexType getDeleteTemporary(
    ) {
        return this._deleteTemporary;
    }

    /**
     * Returns the value of field 'parallel'.
     * 
     * @return the value of field 'Parallel'.
     */
    public nl.ixvodex.fews.castor.ParallelComplexType getParallel(
    ) {
        return this._parallel;
    }

}
