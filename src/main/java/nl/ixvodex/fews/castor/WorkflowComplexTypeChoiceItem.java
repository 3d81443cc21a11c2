/*
 * Holds one item of a workflow choice as five independent fields, one per possible child type
 * (activity, parallel, sequence, completed, deleteTemporary), each with a plain getter and setter.
 * The class itself does not keep only one field filled: setting one leaves the others unchanged,
 * and any field never set reads as null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WorkflowComplexTypeChoiceItem.
 *
 */
public class WorkflowComplexTypeChoiceItem implements java.io.Serializable {
    private ActivityComplexType _activity;

    private ParallelComplexType _parallel;

    private SequenceComplexType _sequence;

    private CompletedComplexType _completed;

    private DeleteTemporaryComplexType _deleteTemporary;

    public WorkflowComplexTypeChoiceItem() {
        super();
    }

    public ActivityComplexType getActivity() {
        return _activity;
    }

    public CompletedComplexType getCompleted() {
        return _completed;
    }

    /**
     * Returns the value of field 'deleteTemporary'.
     *
     * @return the value of field 'DeleteTemporary'.
     */
    public DeleteTemporaryComplexType getDeleteTemporary() {
        return _deleteTemporary;
    }

    public ParallelComplexType getParallel() {
        return _parallel;
    }

    public SequenceComplexType getSequence() {
        return _sequence;
    }

    /**
     * The reference is stored as given, not copied, so later changes to the passed activity are
     * visible through getActivity.
     */
    public void setActivity(final ActivityComplexType activity) {
        this._activity = activity;
    }

    public void setCompleted(final CompletedComplexType completed) {
        this._completed = completed;
    }

    /**
     * Sets the value of field 'deleteTemporary'.
     *
     * @param deleteTemporary the value of field 'deleteTemporary'.
     */
    public void setDeleteTemporary(final DeleteTemporaryComplexType deleteTemporary) {
        this._deleteTemporary = deleteTemporary;
    }

    public void setParallel(final ParallelComplexType parallel) {
        this._parallel = parallel;
    }

    public void setSequence(final SequenceComplexType sequence) {
        this._sequence = sequence;
    }

}
