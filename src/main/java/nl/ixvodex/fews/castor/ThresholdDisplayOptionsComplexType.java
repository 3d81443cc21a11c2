package nl.ixvodex.fews.castor;

/**
 * Class ThresholdDisplayOptionsComplexType.
 */
public class ThresholdDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _backgroundOpaquenessPercentage;

    /**
     * keeps track of state for field: _backgroundOpaquenessPercentage
     */
    private boolean _has_backgroundOpaquenessPercentage;

    private java.lang.String _color;

    private java.lang.String _id;

    private java.lang.String _labelAlignment;

    private boolean _labelIncludesValue;

    /**
     * keeps track of state for field: _labelIncludesValue
     */
    private boolean _has_labelIncludesValue;

    private java.lang.String _lineStyle;

    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdDisplayOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteBackgroundOpaquenessPercentage(
    ) {
        this._has_backgroundOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteLabelIncludesValue(
    ) {
        this._has_labelIncludesValue= false;
    }

    /**
     */
    public void deleteVisible(
    ) {
        this._has_visible= false;
    }

    /**
     * Returns the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @return the value of field 'BackgroundOpaquenessPercentage'.
     */
    public double getBackgroundOpaquenessPercentage(
    ) {
        return this._backgroundOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'labelAlignment'.
     * 
     * @return the value of field 'LabelAlignment'.
     */
    public java.lang.String getLabelAlignment(
    ) {
        return this._labelAlignment;
    }

    /**
     * Returns the value of field 'labelIncludesValue'.
     * 
     * @return the value of field 'LabelIncludesValue'.
     */
    public boolean getLabelIncludesValue(
    ) {
        return this._labelIncludesValue;
    }

    /**
     * Returns the value of field 'lineStyle'.
     * 
     * @return the value of field 'LineStyle'.
     */
    public java.lang.String getLineStyle(
    ) {
        return this._lineStyle;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible(
    ) {
        return this._visible;
    }

    /**
     * Method hasBackgroundOpaquenessPercentage.
     * 
     * @return true if at least one BackgroundOpaquenessPercentage has been added
     */
    public boolean hasBackgroundOpaquenessPercentage(
    ) {
        return this._has_backgroundOpaquenessPercentage;
    }

    /**
     * Method hasLabelIncludesValue.
     * 
     * @return true if at least one LabelIncludesValue has been added
     */
    public boolean hasLabelIncludesValue(
    ) {
        return this._has_labelIncludesValue;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible(
    ) {
        return this._has_visible;
    }

    /**
     * Sets the value of field 'backgroundOpaquenessPercentage'.
     * 
     * @param backgroundOpaquenessPercentage the value of field 'backgroundOpaquenessPercentage'.
     */
    public void setBackgroundOpaquenessPercentage(
            final double backgroundOpaquenessPercentage) {
        this._backgroundOpaquenessPercentage = backgroundOpaquenessPercentage;
        this._has_backgroundOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'labelAlignment'.
     * 
     * @param labelAlignment the value of field 'labelAlignment'.
     */
    public void setLabelAlignment(
            final java.lang.String labelAlignment) {
        this._labelAlignment = labelAlignment;
    }

    /**
     * Sets the value of field 'labelIncludesValue'.
     * 
     * @param labelIncludesValue the value of field 'labelIncludesValue'.
     */
    public void setLabelIncludesValue(
            final boolean labelIncludesValue) {
        this._labelIncludesValue = labelIncludesValue;
        this._has_labelIncludesValue = true;
    }

    /**
     * Sets the value of field 'lineStyle'.
     * 
     * @param lineStyle the value of field 'lineStyle'.
     */
    public void setLineStyle(
            final java.lang.String lineStyle) {
        this._lineStyle = lineStyle;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(
            final boolean visible) {
        this._visible = visible;
        this._has_visible = true;
    }

}
