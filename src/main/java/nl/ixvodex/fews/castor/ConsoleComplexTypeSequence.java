/*
 * Holds the restart workflow line patterns and an optional maximum restart count, with the count's
 * int paired with a presence flag so that an unset count can be told apart from a count set to
 * zero.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConsoleComplexTypeSequence.
 * 
 * Bound through ConsoleComplexTypeSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class ConsoleComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _restartWorkflowLinePatternList.
     */
    private java.util.ArrayList _restartWorkflowLinePatternList;

    /**
     * Field _maxRestartWorkflowCount.
     */
    private int _maxRestartWorkflowCount;

    /**
     * keeps track of state for field: _maxRestartWorkflowCount
     */
    private boolean _has_maxRestartWorkflowCount;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConsoleComplexTypeSequence() {
        super();
        // The list is created here so that add and get work on a new object without a null check;
        // a new object's getter returns an empty array.
        this._restartWorkflowLinePatternList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRestartWorkflowLinePattern(final java.lang.String vRestartWorkflowLinePattern) throws java.lang.IndexOutOfBoundsException {
        this._restartWorkflowLinePatternList.add(vRestartWorkflowLinePattern);
    }

    public void deleteMaxRestartWorkflowCount() {
        // Clears only the flag: the stored int keeps its last value, so getMaxRestartWorkflowCount
        // still returns it and callers should test hasMaxRestartWorkflowCount first.
        this._has_maxRestartWorkflowCount= false;
    }

    public int getMaxRestartWorkflowCount() {
        // On a new object this returns 0, the int default, which does not mean a value was set.
        return this._maxRestartWorkflowCount;
    }

    public java.lang.String[] getRestartWorkflowLinePattern() {
        // Passing a zero-length String array makes toArray allocate a new array of the list's
        // size, so two added patterns give a length-2 array in insertion order.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._restartWorkflowLinePatternList.toArray(array);
    }

    public boolean hasMaxRestartWorkflowCount() {
        return this._has_maxRestartWorkflowCount;
    }

    public void setMaxRestartWorkflowCount(final int maxRestartWorkflowCount) {
        // The value and the flag are set together, so a set 0 still reports as present.
        this._maxRestartWorkflowCount = maxRestartWorkflowCount;
        this._has_maxRestartWorkflowCount = true;
    }

}
