package nl.ixvodex.fews.castor;

/**
 * Class GridPlotBarLegendComplexType.
 */
public class GridPlotBarLegendComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType _position;

    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _hasWidth;

    private int _length;

    /**
     * keeps track of state for field: _length
     */
    private boolean _hasLength;

    private boolean _labelsInside;

    /**
     * keeps track of state for field: _labelsInside
     */
    private boolean _hasLabelsInside;

    private java.lang.String _labelsBackgroundColor;

    private double _labelsBackgroundOpaquenessPercentage;

    /**
     * keeps track of state for field: _labelsBackgroundOpaquenessPercentage
     */
    private boolean _hasLabelsBackgroundOpaquenessPercentage;

    private java.lang.String _labelsColor;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotBarLegendComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotBarLegendComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLabelsBackgroundOpaquenessPercentage(
    ) {
        this._hasLabelsBackgroundOpaquenessPercentage= false;
    }

    /**
     */
    public void deleteLabelsInside(
    ) {
        this._hasLabelsInside= false;
    }

    /**
     */
    public void deleteLength(
    ) {
        this._hasLength= false;
    }

    /**
     */
    public void deleteWidth(
    ) {
        this._hasWidth= false;
    }

    /**
     * Returns the value of field 'labelsBackgroundColor'.
     * 
     * @return the value of field 'LabelsBackgroundColor'.
     */
    public java.lang.String getLabelsBackgroundColor(
    ) {
        return this._labelsBackgroundColor;
    }

    /**
     * Returns the value of field 'labelsBackgroundOpaquenessPercentage'.
     * 
     * @return the value of field 'LabelsBackgroundOpaquenessPercentage'.
     */
    public double getLabelsBackgroundOpaquenessPercentage(
    ) {
        return this._labelsBackgroundOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'labelsColor'.
     * 
     * @return the value of field 'LabelsColor'.
     */
    public java.lang.String getLabelsColor(
    ) {
        return this._labelsColor;
    }

    /**
     * Returns the value of field 'labelsInside'.
     * 
     * @return the value of field 'LabelsInside'.
     */
    public boolean getLabelsInside(
    ) {
        return this._labelsInside;
    }

    /**
     * Returns the value of field 'length'.
     * 
     * @return the value of field 'Length'.
     */
    public int getLength(
    ) {
        return this._length;
    }

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType getPosition(
    ) {
        return this._position;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public int getWidth(
    ) {
        return this._width;
    }

    /**
     * Method hasLabelsBackgroundOpaquenessPercentage.
     * 
     * @return true if at least one LabelsBackgroundOpaquenessPercentage has been added
     */
    public boolean hasLabelsBackgroundOpaquenessPercentage(
    ) {
        return this._hasLabelsBackgroundOpaquenessPercentage;
    }

    /**
     * Method hasLabelsInside.
     * 
     * @return true if at least one LabelsInside has been added
     */
    public boolean hasLabelsInside(
    ) {
        return this._hasLabelsInside;
    }

    /**
     * Method hasLength.
     * 
     * @return true if at least one Length has been added
     */
    public boolean hasLength(
    ) {
        return this._hasLength;
    }

    /**
     * Method hasWidth.
     * 
     * @return true if at least one Width has been added
     */
    public boolean hasWidth(
    ) {
        return this._hasWidth;
    }

    /**
     * Sets the value of field 'labelsBackgroundColor'.
     * 
     * @param labelsBackgroundColor the value of field 'labelsBackgroundColor'.
     */
    public void setLabelsBackgroundColor(
            final java.lang.String labelsBackgroundColor) {
        this._labelsBackgroundColor = labelsBackgroundColor;
    }

    /**
     * Sets the value of field 'labelsBackgroundOpaquenessPercentage'.
     * 
     * @param labelsBackgroundOpaquenessPercentage the value of field 'labelsBackgroundOpaquenessPercentage'.
     */
    public void setLabelsBackgroundOpaquenessPercentage(
            final double labelsBackgroundOpaquenessPercentage) {
        this._labelsBackgroundOpaquenessPercentage = labelsBackgroundOpaquenessPercentage;
        this._hasLabelsBackgroundOpaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'labelsColor'.
     * 
     * @param labelsColor the value of field 'labelsColor'.
     */
    public void setLabelsColor(
            final java.lang.String labelsColor) {
        this._labelsColor = labelsColor;
    }

    /**
     * Sets the value of field 'labelsInside'.
     * 
     * @param labelsInside the value of field 'labelsInside'.
     */
    public void setLabelsInside(
            final boolean labelsInside) {
        this._labelsInside = labelsInside;
        this._hasLabelsInside = true;
    }

    /**
     * Sets the value of field 'length'.
     * 
     * @param length the value of field 'length'.
     */
    public void setLength(
            final int length) {
        this._length = length;
        this._hasLength = true;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType position) {
        this._position = position;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final int width) {
        this._width = width;
        this._hasWidth = true;
    }

}
