/*
 * Holds two alternative settings for a data column: a relative view period and a single value
 * taken from SingleValueEnumStringType. The fields are independent, so setting one leaves the
 * other as it was.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DataColumnChoice.
 * 
 * Bound through DataColumnChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class DataColumnChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativeViewPeriod.
     */
    private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    /**
     * Field _singleValue.
     */
    private nl.ixvodex.fews.castor.types.SingleValueEnumStringType _singleValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataColumnChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() {
        return this._relativeViewPeriod;
    }

    /**
     * Returns null when no single value has been set, which is also the state right after
     * construction.
     */
    public nl.ixvodex.fews.castor.types.SingleValueEnumStringType getSingleValue() {
        return this._singleValue;
    }

    /**
     * Keeps the same object that was passed in, so later changes to that period are seen by this
     * choice, and null clears it.
     */
    public void setRelativeViewPeriod(final TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    public void setSingleValue(final nl.ixvodex.fews.castor.types.SingleValueEnumStringType singleValue) {
        this._singleValue = singleValue;
    }

}
