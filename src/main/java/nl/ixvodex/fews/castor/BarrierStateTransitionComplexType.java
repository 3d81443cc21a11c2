/*
 * Holds one transition between two state values, named by their start and end ids, plus an ordered
 * list of TransitionValue entries. The list starts empty and only grows through
 * addTransitionValue. Callers read it as a count, as one entry by index, or as an array snapshot.
 */
package nl.ixvodex.fews.castor;

/**
 * Class BarrierStateTransitionComplexType.
 * 
 * Bound through BarrierStateTransitionComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class BarrierStateTransitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _startStateValueId.
     */
    private java.lang.String _startStateValueId;

    /**
     * Field _endStateValueId.
     */
    private java.lang.String _endStateValueId;

    /**
     * Field _transitionValueList.
     */
    private java.util.ArrayList _transitionValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public BarrierStateTransitionComplexType() {
        super();
        // The list is created here so the add, count and array methods work on a new object
        // without a null check.
        this._transitionValueList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTransitionValue(final TransitionValue vTransitionValue) throws java.lang.IndexOutOfBoundsException {
        this._transitionValueList.add(vTransitionValue);
    }

    public java.lang.String getEndStateValueId() {
        return this._endStateValueId;
    }

    public java.lang.String getStartStateValueId() {
        return this._startStateValueId;
    }

    public TransitionValue[] getTransitionValue() {
        TransitionValue[] array = new TransitionValue[0];
        // toArray with a zero-length typed array allocates a new array of the right size, so
        // callers get a copy, and an empty list gives an empty array.
        return (TransitionValue[]) this._transitionValueList.toArray(array);
    }

    public TransitionValue getTransitionValue(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._transitionValueList.size()) {
            // With two entries, index 2 or -1 fails and the message reads [0..1]. With no entries
            // it reads [0..-1].
            throw new IndexOutOfBoundsException("getTransitionValue: Index value '" + index + "' not in range [0.." + (this._transitionValueList.size() - 1) + "]");
        }
        return (TransitionValue) _transitionValueList.get(index);
    }

    public int getTransitionValueCount() {
        return this._transitionValueList.size();
    }

    public void setEndStateValueId(final java.lang.String endStateValueId) {
        this._endStateValueId = endStateValueId;
    }

    public void setStartStateValueId(final java.lang.String startStateValueId) {
        this._startStateValueId = startStateValueId;
    }

}
