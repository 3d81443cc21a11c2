package nl.ixvodex.fews.castor;

/**
 * Class ClusteredBarElements.
 */
public class ClusteredBarElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RatingAxisComplexType _ratingAxis;

    private java.lang.String _color;

    private boolean _visibleInLegend;

    /**
     * keeps track of state for field: _visibleInLegend
     */
    private boolean _hasVisibleInLegend;

    private boolean _visibleInTable;

    /**
     * keeps track of state for field: _visibleInTable
     */
    private boolean _hasVisibleInTable;

    private boolean _visibleInPlot;

    /**
     * keeps track of state for field: _visibleInPlot
     */
    private boolean _hasVisibleInPlot;

    private java.lang.String _label;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClusteredBarElements() {
        super();
    } //-- nl.ixvodex.fews.castor.ClusteredBarElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteVisibleInLegend(
    ) {
        this._hasVisibleInLegend= false;
    }

    /**
     */
    public void deleteVisibleInPlot(
    ) {
        this._hasVisibleInPlot= false;
    }

    /**
     */
    public void deleteVisibleInTable(
    ) {
        this._hasVisibleInTable= false;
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
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'ratingAxis'.
     * 
     * @return the value of field 'RatingAxis'.
     */
    public nl.ixvodex.fews.castor.RatingAxisComplexType getRatingAxis(
    ) {
        return this._ratingAxis;
    }

    /**
     * Returns the value of field 'visibleInLegend'.
     * 
     * @return the value of field 'VisibleInLegend'.
     */
    public boolean getVisibleInLegend(
    ) {
        return this._visibleInLegend;
    }

    /**
     * Returns the value of field 'visibleInPlot'.
     * 
     * @return the value of field 'VisibleInPlot'.
     */
    public boolean getVisibleInPlot(
    ) {
        return this._visibleInPlot;
    }

    /**
     * Returns the value of field 'visibleInTable'.
     * 
     * @return the value of field 'VisibleInTable'.
     */
    public boolean getVisibleInTable(
    ) {
        return this._visibleInTable;
    }

    /**
     * Method hasVisibleInLegend.
     * 
     * @return true if at least one VisibleInLegend has been added
     */
    public boolean hasVisibleInLegend(
    ) {
        return this._hasVisibleInLegend;
    }

    /**
     * Method hasVisibleInPlot.
     * 
     * @return true if at least one VisibleInPlot has been added
     */
    public boolean hasVisibleInPlot(
    ) {
        return this._hasVisibleInPlot;
    }

    /**
     * Method hasVisibleInTable.
     * 
     * @return true if at least one VisibleInTable has been added
     */
    public boolean hasVisibleInTable(
    ) {
        return this._hasVisibleInTable;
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
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'ratingAxis'.
     * 
     * @param ratingAxis the value of field 'ratingAxis'.
     */
    public void setRatingAxis(
            final nl.ixvodex.fews.castor.RatingAxisComplexType ratingAxis) {
        this._ratingAxis = ratingAxis;
    }

    /**
     * Sets the value of field 'visibleInLegend'.
     * 
     * @param visibleInLegend the value of field 'visibleInLegend'.
     */
    public void setVisibleInLegend(
            final boolean visibleInLegend) {
        this._visibleInLegend = visibleInLegend;
        this._hasVisibleInLegend = true;
    }

    /**
     * Sets the value of field 'visibleInPlot'.
     * 
     * @param visibleInPlot the value of field 'visibleInPlot'.
     */
    public void setVisibleInPlot(
            final boolean visibleInPlot) {
        this._visibleInPlot = visibleInPlot;
        this._hasVisibleInPlot = true;
    }

    /**
     * Sets the value of field 'visibleInTable'.
     * 
     * @param visibleInTable the value of field 'visibleInTable'.
     */
    public void setVisibleInTable(
            final boolean visibleInTable) {
        this._visibleInTable = visibleInTable;
        this._hasVisibleInTable = true;
    }

}
