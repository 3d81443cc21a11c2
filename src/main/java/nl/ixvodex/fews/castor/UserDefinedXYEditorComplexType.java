package nl.ixvodex.fews.castor;

/**
 * Class UserDefinedXYEditorComplexType.
 */
public class UserDefinedXYEditorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _expression;

    private boolean _invertXAxis;

    /**
     * keeps track of state for field: _invertXAxis
     */
    private boolean _has_invertXAxis;

    private nl.ixvodex.fews.castor.ShowVerticalLine _showVerticalLine;

    private double _xAxisEnd;

    /**
     * keeps track of state for field: _xAxisEnd
     */
    private boolean _has_xAxisEnd;

    private java.lang.String _xAxisParameterId;

    private double _xAxisScaleUnit;

    /**
     * keeps track of state for field: _xAxisScaleUnit
     */
    private boolean _has_xAxisScaleUnit;

    private double _xAxisStart;

    /**
     * keeps track of state for field: _xAxisStart
     */
    private boolean _has_xAxisStart;

    private java.lang.String _xAxisTitle;

    private java.lang.String _yAxisTitle;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDefinedXYEditorComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteInvertXAxis(
    ) {
        this._has_invertXAxis= false;
    }

    /**
     */
    public void deleteXAxisEnd(
    ) {
        this._has_xAxisEnd= false;
    }

    /**
     */
    public void deleteXAxisScaleUnit(
    ) {
        this._has_xAxisScaleUnit= false;
    }

    /**
     */
    public void deleteXAxisStart(
    ) {
        this._has_xAxisStart= false;
    }

    /**
     * Returns the value of field 'expression'.
     * 
     * @return the value of field 'Expression'.
     */
    public java.lang.String getExpression(
    ) {
        return this._expression;
    }

    /**
     * Returns the value of field 'invertXAxis'.
     * 
     * @return the value of field 'InvertXAxis'.
     */
    public boolean getInvertXAxis(
    ) {
        return this._invertXAxis;
    }

    /**
     * Returns the value of field 'showVerticalLine'.
     * 
     * @return the value of field 'ShowVerticalLine'.
     */
    public nl.ixvodex.fews.castor.ShowVerticalLine getShowVerticalLine(
    ) {
        return this._showVerticalLine;
    }

    /**
     * Returns the value of field 'xAxisEnd'.
     * 
     * @return the value of field 'XAxisEnd'.
     */
    public double getXAxisEnd(
    ) {
        return this._xAxisEnd;
    }

    /**
     * Returns the value of field 'xAxisParameterId'.
     * 
     * @return the value of field 'XAxisParameterId'.
     */
    public java.lang.String getXAxisParameterId(
    ) {
        return this._xAxisParameterId;
    }

    /**
     * Returns the value of field 'xAxisScaleUnit'.
     * 
     * @return the value of field 'XAxisScaleUnit'.
     */
    public double getXAxisScaleUnit(
    ) {
        return this._xAxisScaleUnit;
    }

    /**
     * Returns the value of field 'xAxisStart'.
     * 
     * @return the value of field 'XAxisStart'.
     */
    public double getXAxisStart(
    ) {
        return this._xAxisStart;
    }

    /**
     * Returns the value of field 'xAxisTitle'.
     * 
     * @return the value of field 'XAxisTitle'.
     */
    public java.lang.String getXAxisTitle(
    ) {
        return this._xAxisTitle;
    }

    /**
     * Returns the value of field 'yAxisTitle'.
     * 
     * @return the value of field 'YAxisTitle'.
     */
    public java.lang.String getYAxisTitle(
    ) {
        return this._yAxisTitle;
    }

    /**
     * Method hasInvertXAxis.
     * 
     * @return true if at least one InvertXAxis has been added
     */
    public boolean hasInvertXAxis(
    ) {
        return this._has_invertXAxis;
    }

    /**
     * Method hasXAxisEnd.
     * 
     * @return true if at least one XAxisEnd has been added
     */
    public boolean hasXAxisEnd(
    ) {
        return this._has_xAxisEnd;
    }

    /**
     * Method hasXAxisScaleUnit.
     * 
     * @return true if at least one XAxisScaleUnit has been added
     */
    public boolean hasXAxisScaleUnit(
    ) {
        return this._has_xAxisScaleUnit;
    }

    /**
     * Method hasXAxisStart.
     * 
     * @return true if at least one XAxisStart has been added
     */
    public boolean hasXAxisStart(
    ) {
        return this._has_xAxisStart;
    }

    /**
     * Sets the value of field 'expression'.
     * 
     * @param expression the value of field 'expression'.
     */
    public void setExpression(
            final java.lang.String expression) {
        this._expression = expression;
    }

    /**
     * Sets the value of field 'invertXAxis'.
     * 
     * @param invertXAxis the value of field 'invertXAxis'.
     */
    public void setInvertXAxis(
            final boolean invertXAxis) {
        this._invertXAxis = invertXAxis;
        this._has_invertXAxis = true;
    }

    /**
     * Sets the value of field 'showVerticalLine'.
     * 
     * @param showVerticalLine the value of field 'showVerticalLine'.
     */
    public void setShowVerticalLine(
            final nl.ixvodex.fews.castor.ShowVerticalLine showVerticalLine) {
        this._showVerticalLine = showVerticalLine;
    }

    /**
     * Sets the value of field 'xAxisEnd'.
     * 
     * @param xAxisEnd the value of field 'xAxisEnd'.
     */
    public void setXAxisEnd(
            final double xAxisEnd) {
        this._xAxisEnd = xAxisEnd;
        this._has_xAxisEnd = true;
    }

    /**
     * Sets the value of field 'xAxisParameterId'.
     * 
     * @param xAxisParameterId the value of field 'xAxisParameterId'.
     */
    public void setXAxisParameterId(
            final java.lang.String xAxisParameterId) {
        this._xAxisParameterId = xAxisParameterId;
    }

    /**
     * Sets the value of field 'xAxisScaleUnit'.
     * 
     * @param xAxisScaleUnit the value of field 'xAxisScaleUnit'.
     */
    public void setXAxisScaleUnit(
            final double xAxisScaleUnit) {
        this._xAxisScaleUnit = xAxisScaleUnit;
        this._has_xAxisScaleUnit = true;
    }

    /**
     * Sets the value of field 'xAxisStart'.
     * 
     * @param xAxisStart the value of field 'xAxisStart'.
     */
    public void setXAxisStart(
            final double xAxisStart) {
        this._xAxisStart = xAxisStart;
        this._has_xAxisStart = true;
    }

    /**
     * Sets the value of field 'xAxisTitle'.
     * 
     * @param xAxisTitle the value of field 'xAxisTitle'.
     */
    public void setXAxisTitle(
            final java.lang.String xAxisTitle) {
        this._xAxisTitle = xAxisTitle;
    }

    /**
     * Sets the value of field 'yAxisTitle'.
     * 
     * @param yAxisTitle the value of field 'yAxisTitle'.
     */
    public void setYAxisTitle(
            final java.lang.String yAxisTitle) {
        this._yAxisTitle = yAxisTitle;
    }

}
