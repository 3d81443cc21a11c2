package nl.ixvodex.fews.castor;

/**
 * Class TimeAxisTickComplexType.
 */
public class TimeAxisTickComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FontComplexType _font;

    private java.lang.String _format;

    private java.lang.String _gridLineStyle;

    private boolean _labelVisible;

    /**
     * keeps track of state for field: _labelVisible
     */
    private boolean _has_labelVisible;

    private boolean _tickMarkVisible;

    /**
     * keeps track of state for field: _tickMarkVisible
     */
    private boolean _has_tickMarkVisible;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeAxisTickComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeAxisTickComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLabelVisible(
    ) {
        this._has_labelVisible= false;
    }

    /**
     */
    public void deleteTickMarkVisible(
    ) {
        this._has_tickMarkVisible= false;
    }

    /**
     * Returns the value of field 'font'.
     * 
     * @return the value of field 'Font'.
     */
    public nl.ixvodex.fews.castor.FontComplexType getFont(
    ) {
        return this._font;
    }

    /**
     * Returns the value of field 'format'.
     * 
     * @return the value of field 'Format'.
     */
    public java.lang.String getFormat(
    ) {
        return this._format;
    }

    /**
     * Returns the value of field 'gridLineStyle'.
     * 
     * @return the value of field 'GridLineStyle'.
     */
    public java.lang.String getGridLineStyle(
    ) {
        return this._gridLineStyle;
    }

    /**
     * Returns the value of field 'labelVisible'.
     * 
     * @return the value of field 'LabelVisible'.
     */
    public boolean getLabelVisible(
    ) {
        return this._labelVisible;
    }

    /**
     * Returns the value of field 'tickMarkVisible'.
     * 
     * @return the value of field 'TickMarkVisible'.
     */
    public boolean getTickMarkVisible(
    ) {
        return this._tickMarkVisible;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Method hasLabelVisible.
     * 
     * @return true if at least one LabelVisible has been added
     */
    public boolean hasLabelVisible(
    ) {
        return this._has_labelVisible;
    }

    /**
     * Method hasTickMarkVisible.
     * 
     * @return true if at least one TickMarkVisible has been added
     */
    public boolean hasTickMarkVisible(
    ) {
        return this._has_tickMarkVisible;
    }

    /**
     * Sets the value of field 'font'.
     * 
     * @param font the value of field 'font'.
     */
    public void setFont(
            final nl.ixvodex.fews.castor.FontComplexType font) {
        this._font = font;
    }

    /**
     * Sets the value of field 'format'.
     * 
     * @param format the value of field 'format'.
     */
    public void setFormat(
            final java.lang.String format) {
        this._format = format;
    }

    /**
     * Sets the value of field 'gridLineStyle'.
     * 
     * @param gridLineStyle the value of field 'gridLineStyle'.
     */
    public void setGridLineStyle(
            final java.lang.String gridLineStyle) {
        this._gridLineStyle = gridLineStyle;
    }

    /**
     * Sets the value of field 'labelVisible'.
     * 
     * @param labelVisible the value of field 'labelVisible'.
     */
    public void setLabelVisible(
            final boolean labelVisible) {
        this._labelVisible = labelVisible;
        this._has_labelVisible = true;
    }

    /**
     * Sets the value of field 'tickMarkVisible'.
     * 
     * @param tickMarkVisible the value of field 'tickMarkVisible'.
     */
    public void setTickMarkVisible(
            final boolean tickMarkVisible) {
        this._tickMarkVisible = tickMarkVisible;
        this._has_tickMarkVisible = true;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
