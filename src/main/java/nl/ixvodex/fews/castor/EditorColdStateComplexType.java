/*
 * A serializable bean of five independent fields about a cold state: the cold state, a text
 * display for it, a reference time, an initial display forecast length and a minimal forecast
 * length. Each field has a plain getter and setter with no checks, so every field starts null, may
 * stay null, and the calls can come in any order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EditorColdStateComplexType.
 * 
 * Bound through EditorColdStateComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class EditorColdStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _coldState.
     */
    private ColdStateComplexType _coldState;

    /**
     * Field _coldStateTextDisplay.
     */
    private EditorTextDisplayComplexType _coldStateTextDisplay;

    /**
     * Field _time0.
     */
    private java.util.Date _time0;

    /**
     * Field _initialDisplayForecastLength.
     */
    private TimeSpanComplexType _initialDisplayForecastLength;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorColdStateComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public ColdStateComplexType getColdState() {
        // Returns null until setColdState has been called.
        return this._coldState;
    }

    public EditorTextDisplayComplexType getColdStateTextDisplay() {
        return this._coldStateTextDisplay;
    }

    public TimeSpanComplexType getInitialDisplayForecastLength() {
        return this._initialDisplayForecastLength;
    }

    public java.util.Date getTime0() {
        // Returns the same Date instance that was set, not a copy.
        return this._time0;
    }

    public void setColdState(final ColdStateComplexType coldState) {
        this._coldState = coldState;
    }

    public void setColdStateTextDisplay(final EditorTextDisplayComplexType coldStateTextDisplay) {
        this._coldStateTextDisplay = coldStateTextDisplay;
    }

    public void setInitialDisplayForecastLength(final TimeSpanComplexType initialDisplayForecastLength) {
        this._initialDisplayForecastLength = initialDisplayForecastLength;
    }

    public void setTime0(final java.util.Date time0) {
        // Keeps the caller's Date object itself, so later changes to that Date show through
        // getTime0.
        this._time0 = time0;
    }

    // (used by scenario editor RunDialog): the shortest forecast length a run of this cold state may have
    private TimeSpanComplexType _minimalForecastLength;

    public TimeSpanComplexType getMinimalForecastLength() {
        return this._minimalForecastLength;
    }

    public void setMinimalForecastLength(final TimeSpanComplexType minimalForecastLength) {
        // Nothing here ties this value to the initial display forecast length; any ordering
        // between the two is left to callers.
        this._minimalForecastLength = minimalForecastLength;
    }

}
