package nl.ixvodex.fews.castor;

/**
 * Class ValueTriggerComplexType.
 */
public class ValueTriggerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeRunWindow;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private float _value;

    private nl.ixvodex.fews.castor.types.ValueTriggerEnumStringType _valueOption;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueTriggerComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ValueTriggerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativeRunWindow'.
     * 
     * @return the value of field 'RelativeRunWindow'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeRunWindow(
    ) {
        return this._relativeRunWindow;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

    /**
     * Returns the value of field 'valueOption'.
     * 
     * @return the value of field 'ValueOption'.
     */
    public nl.ixvodex.fews.castor.types.ValueTriggerEnumStringType getValueOption(
    ) {
        return this._valueOption;
    }

    /**
     * Sets the value of field 'relativeRunWindow'.
     * 
     * @param relativeRunWindow the value of field 'relativeRunWindow'.
     */
    public void setRelativeRunWindow(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeRunWindow) {
        this._relativeRunWindow = relativeRunWindow;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        this._value = value;
    }

    /**
     * Sets the value of field 'valueOption'.
     * 
     * @param valueOption the value of field 'valueOption'.
     */
    public void setValueOption(
            final nl.ixvodex.fews.castor.types.ValueTriggerEnumStringType valueOption) {
        this._valueOption = valueOption;
    }

}
