package nl.ixvodex.fews.castor;

/**
 * Class Tab2ComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Tab2ComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _aggregationTimeStep.
     */
    private java.lang.String _tabName;

    /**
     * Field _aggregationTimeStep.
     */
    private nl.ixvodex.fews.castor.TimeStepComplexType _aggregationTimeStep;

    /**
     * Field _columnWidth.
     */
    private boolean _columnWidth;

    /**
     * keeps track of state for field: _columnWidth
     */
    private boolean _has_columnWidth;

    /**
     * Field _siteColumnWidth.
     */
    private boolean _siteColumnWidth;

    /**
     * keeps track of state for field: _siteColumnWidth
     */
    private boolean _has_siteColumnWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab2ComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getTabName() {
        return this._tabName;
    }

    public nl.ixvodex.fews.castor.TimeStepComplexType getAggregationTimeStep() {
        return this._aggregationTimeStep;
    }

    public boolean getColumnWidth() {
        return this._columnWidth;
    }

    public boolean getSiteColumnWidth() {
        return this._siteColumnWidth;
    }

    public boolean hasColumnWidth() {
        return this._has_columnWidth;
    }

    public boolean hasSiteColumnWidth() {
        return this._has_siteColumnWidth;
    }

    public void setTabName(final java.lang.String tabName) {
        this._tabName = tabName;
    }

    public void setAggregationTimeStep(final nl.ixvodex.fews.castor.TimeStepComplexType aggregationTimeStep) {
        this._aggregationTimeStep = aggregationTimeStep;
    }

    public void setColumnWidth(final boolean columnWidth) {
        this._columnWidth = columnWidth;
        this._has_columnWidth = true;
    }

    public void setSiteColumnWidth(final boolean siteColumnWidth) {
        this._siteColumnWidth = siteColumnWidth;
        this._has_siteColumnWidth = true;
    }

}
