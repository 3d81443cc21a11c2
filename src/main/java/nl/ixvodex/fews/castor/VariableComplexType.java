/*
 * Holds one variable's settings as plain fields: an id string, a predefined variable type, a time
 * series set, two sequence groups and an optional boolean convert-datum flag. Each getter and
 * setter reads or writes its field directly with no checks, so any object field may be null. Only
 * convertDatum has a separate presence flag, because a primitive boolean cannot be null.
 * setConvertDatum raises that flag and deleteConvertDatum lowers it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class VariableComplexType.
 * 
 * Bound through VariableComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class VariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variableId.
     */
    private java.lang.String _variableId;

    /**
     * Field _variableType.
     */
    private nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType _variableType;

    /**
     * Field _convertDatum.
     */
    private boolean _convertDatum;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * Field _timeSeriesSet.
     */
    private TimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Field _variableComplexTypeSequence.
     */
    private VariableComplexTypeSequence _variableComplexTypeSequence;

    /**
     * Field _variableComplexTypeSequence2.
     */
    private VariableComplexTypeSequence2 _variableComplexTypeSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteConvertDatum() {
        // Only the presence flag is cleared and the stored value is kept: after
        // setConvertDatum(true) then deleteConvertDatum(), hasConvertDatum() is false but
        // getConvertDatum() still returns true.
        this._has_convertDatum= false;
    }

    /**
     * Returns false both when the flag was never set and when it was set to false, so callers must
     * use hasConvertDatum to tell these apart.
     */
    public boolean getConvertDatum() {
        return this._convertDatum;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    public VariableComplexTypeSequence getVariableComplexTypeSequence() {
        return this._variableComplexTypeSequence;
    }

    public VariableComplexTypeSequence2 getVariableComplexTypeSequence2() {
        return this._variableComplexTypeSequence2;
    }

    public java.lang.String getVariableId() {
        return this._variableId;
    }

    public nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType getVariableType() {
        return this._variableType;
    }

    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    /**
     * Stores the value and marks it present, so hasConvertDatum() then returns true until
     * deleteConvertDatum is called.
     */
    public void setConvertDatum(final boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    public void setTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * The two sequence fields are independent, so setting one never clears or changes the other.
     */
    public void setVariableComplexTypeSequence(final VariableComplexTypeSequence variableComplexTypeSequence) {
        this._variableComplexTypeSequence = variableComplexTypeSequence;
    }

    public void setVariableComplexTypeSequence2(final VariableComplexTypeSequence2 variableComplexTypeSequence2) {
        this._variableComplexTypeSequence2 = variableComplexTypeSequence2;
    }

    public void setVariableId(final java.lang.String variableId) {
        this._variableId = variableId;
    }

    public void setVariableType(final nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType variableType) {
        this._variableType = variableType;
    }

}
