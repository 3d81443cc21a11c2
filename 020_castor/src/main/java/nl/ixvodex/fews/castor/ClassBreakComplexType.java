package nl.ixvodex.fews.castor;

/**
 * Class ClassBreakComplexType.
 */
public class ClassBreakComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _lowerValue;

    private java.lang.String _color;

    private int _opaquenessPercentage;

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

    private int _colorSmoothingEnabled;

    /**
     * keeps track of state for field: _colorSmoothingEnabled
     */
    private boolean _hasColorSmoothingEnabled;

    private java.lang.String _icon;

    private int _hideValueLabels;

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
    public int getColorSmoothingEnabled(
    ) {
        return this._colorSmoothingEnabled;
    }

    /**
     * Returns the value of field 'hideValueLabels'.
     * 
     * @return the value of field 'HideValueLabels'.
     */
    public int getHideValueLabels(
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
    public int getOpaquenessPercentage(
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

}
