package nl.ixvodex.fews.castor;

/**
 * Class ClassBreakComplexType.
 */
public class ClassBreakComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _lowerValue;

    /**
     * keeps track of state for field: _lowerValue
     */
    private boolean _hasLowerValue;

    private java.lang.String _color;

    private double _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     */
    private boolean _hasOpaquenessPercentage;

    private int _symbolSize;

    /**
     * keeps track of state for field: _symbolSize
     */
    private boolean _hasSymbolSize;

    private java.lang.String _label;

    private boolean _colorSmoothingEnabled;

    /**
     * keeps track of state for field: _colorSmoothingEnabled
     */
    private boolean _hasColorSmoothingEnabled;

    private java.lang.String _icon;

    private boolean _hideValueLabels;

    /**
     * keeps track of state for field: _hideValueLabels
     */
    private boolean _hasHideValueLabels;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreakComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreakComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteColorSmoothingEnabled(
    ) {
        this._hasColorSmoothingEnabled= false;
    }

    /**
     */
    public void deleteHideValueLabels(
    ) {
        this._hasHideValueLabels= false;
    }

    /**
     */
    public void deleteLowerValue(
    ) {
        this._hasLowerValue= false;
    }

    /**
     */
    public void deleteOpaquenessPercentage(
    ) {
        this._hasOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteSymbolSize(
    ) {
        this._hasSymbolSize= false;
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
     * Returns the value of field 'colorSmoothingEnabled'.
     * 
     * @return the value of field 'ColorSmoothingEnabled'.
     */
    public boolean getColorSmoothingEnabled(
    ) {
        return this._colorSmoothingEnabled;
    }

    /**
     * Returns the value of field 'hideValueLabels'.
     * 
     * @return the value of field 'HideValueLabels'.
     */
    public boolean getHideValueLabels(
    ) {
        return this._hideValueLabels;
    }

    /**
     * Returns the value of field 'icon'.
     * 
     * @return the value of field 'Icon'.
     */
    public java.lang.String getIcon(
    ) {
        return this._icon;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'lowerValue'.
     * 
     * @return the value of field 'LowerValue'.
     */
    public float getLowerValue(
    ) {
        return this._lowerValue;
    }

    /**
     * Returns the value of field 'opaquenessPercentage'.
     * 
     * @return the value of field 'OpaquenessPercentage'.
     */
    public double getOpaquenessPercentage(
    ) {
        return this._opaquenessPercentage;
    }

    /**
     * Returns the value of field 'symbolSize'.
     * 
     * @return the value of field 'SymbolSize'.
     */
    public int getSymbolSize(
    ) {
        return this._symbolSize;
    }

    /**
     * Method hasColorSmoothingEnabled.
     * 
     * @return true if at least one ColorSmoothingEnabled has been added
     */
    public boolean hasColorSmoothingEnabled(
    ) {
        return this._hasColorSmoothingEnabled;
    }

    /**
     * Method hasHideValueLabels.
     * 
     * @return true if at least one HideValueLabels has been added
     */
    public boolean hasHideValueLabels(
    ) {
        return this._hasHideValueLabels;
    }

    /**
     * Method hasLowerValue.
     * 
     * @return true if at least one LowerValue has been added
     */
    public boolean hasLowerValue(
    ) {
        return this._hasLowerValue;
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if at least one OpaquenessPercentage has been added
     */
    public boolean hasOpaquenessPercentage(
    ) {
        return this._hasOpaquenessPercentage;
    }

    /**
     * Method hasSymbolSize.
     * 
     * @return true if at least one SymbolSize has been added
     */
    public boolean hasSymbolSize(
    ) {
        return this._hasSymbolSize;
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
     * Sets the value of field 'colorSmoothingEnabled'.
     * 
     * @param colorSmoothingEnabled the value of field 'colorSmoothingEnabled'.
     */
    public void setColorSmoothingEnabled(
            final boolean colorSmoothingEnabled) {
        this._colorSmoothingEnabled = colorSmoothingEnabled;
        this._hasColorSmoothingEnabled = true;
    }

    /**
     * Sets the value of field 'hideValueLabels'.
     * 
     * @param hideValueLabels the value of field 'hideValueLabels'.
     */
    public void setHideValueLabels(
            final boolean hideValueLabels) {
        this._hideValueLabels = hideValueLabels;
        this._hasHideValueLabels = true;
    }

    /**
     * Sets the value of field 'icon'.
     * 
     * @param icon the value of field 'icon'.
     */
    public void setIcon(
            final java.lang.String icon) {
        this._icon = icon;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'lowerValue'.
     * 
     * @param lowerValue the value of field 'lowerValue'.
     */
    public void setLowerValue(
            final float lowerValue) {
        this._lowerValue = lowerValue;
        this._hasLowerValue = true;
    }

    /**
     * Sets the value of field 'opaquenessPercentage'.
     * 
     * @param opaquenessPercentage the value of field 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(
            final double opaquenessPercentage) {
        this._opaquenessPercentage = opaquenessPercentage;
        this._hasOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'symbolSize'.
     * 
     * @param symbolSize the value of field 'symbolSize'.
     */
    public void setSymbolSize(
            final int symbolSize) {
        this._symbolSize = symbolSize;
        this._hasSymbolSize = true;
    }

}
