/*
 * Holds three values for a trend display, a relative period length, a display name and a threshold
 * id, which the matching descriptor reads and writes through these getters and setters. Every
 * field starts as null, and the setters check nothing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TrendDisplayGeneralComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TrendDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _agoPeriodLength.
     */
    private nl.ixvodex.fews.castor.RelativeTimeComplexType _agoPeriodLength;

    /**
     * Field _displayName.
     */
    private java.lang.String _displayName;

    /**
     * Field _thresholdId.
     */
    private java.lang.String _thresholdId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TrendDisplayGeneralComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.RelativeTimeComplexType getAgoPeriodLength() {
        return this._agoPeriodLength;
    }

    public java.lang.String getDisplayName() {
        return this._displayName;
    }

    public java.lang.String getThresholdId() {
        return this._thresholdId;
    }

    /**
     * Stores the reference as given, so later changes to the passed object show through this
     * instance. Null clears the agoPeriodLength element.
     */
    public void setAgoPeriodLength(final nl.ixvodex.fews.castor.RelativeTimeComplexType agoPeriodLength) {
        this._agoPeriodLength = agoPeriodLength;
    }

    /**
     * Null is accepted and leaves the display name unset.
     */
    public void setDisplayName(final java.lang.String displayName) {
        this._displayName = displayName;
    }

    public void setThresholdId(final java.lang.String thresholdId) {
        this._thresholdId = thresholdId;
    }

}
