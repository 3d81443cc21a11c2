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

    /**
     * Sets the value of field 'activity'.
     * 
     * @param activity the value of field 'activity'.
     */
    public void setActivity(
            final nl.ixvodex.fews.castor.ActivityComplexType activity) {
        this._activity = activity;
    }

    /**
     * Sets the value of field 'completed'.
     * 
     * @param completed the value of field 'completed'.
     */
    public void setCompleted(
            final nl.ixvodex.fews.castor.CompletedComplexType completed) {
        this._completed = completed;
    }

    /**
     * Sets the value of field 'deleteTemporary'.
     * 
     * @param deleteTemporary the value of field 'deleteTemporary'.
     */
    public void setDeleteTemporary(
            final nl.ixvodex.fews.castor.DeleteTemporaryComplexType deleteTemporary) {
        this._deleteTemporary = deleteTemporary;
    }

    /**
     * Sets the value of field 'parallel'.
     * 
     * @param parallel the value of field 'parallel'.
     */
    public void setParallel(
            final nl.ixvodex.fews.castor.ParallelComplexType parallel) {
        this._parallel = parallel;
    }

}
