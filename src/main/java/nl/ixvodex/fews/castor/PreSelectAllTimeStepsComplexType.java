/*
 * Holds two values bound from XML. One is an optional boolean, autoSelectTimeSteps, whose presence
 * is tracked by a separate flag because a primitive cannot be null. The other is a parameter id
 * string, where null means it is absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PreSelectAllTimeStepsComplexType.
 * 
 * Bound through PreSelectAllTimeStepsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class PreSelectAllTimeStepsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _autoSelectTimeSteps.
     */
    private boolean _autoSelectTimeSteps;

    /**
     * keeps track of state for field: _autoSelectTimeSteps
     */
    private boolean _has_autoSelectTimeSteps;

    /**
     * Field _parameterId.
     */
    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PreSelectAllTimeStepsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAutoSelectTimeSteps() {
        // Clears only the flag and keeps the stored value, so getAutoSelectTimeSteps still returns
        // the last value set; check hasAutoSelectTimeSteps first.
        this._has_autoSelectTimeSteps= false;
    }

    public boolean getAutoSelectTimeSteps() {
        return this._autoSelectTimeSteps;
    }

    public java.lang.String getParameterId() {
        return this._parameterId;
    }

    public boolean hasAutoSelectTimeSteps() {
        return this._has_autoSelectTimeSteps;
    }

    public void setAutoSelectTimeSteps(final boolean autoSelectTimeSteps) {
        this._autoSelectTimeSteps = autoSelectTimeSteps;
        // Marks the value as present even when it is false, which is the same value an unset
        // primitive holds.
        this._has_autoSelectTimeSteps = true;
    }

    public void setParameterId(final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
