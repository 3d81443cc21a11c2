package nl.ixvodex.fews.castor;

/**
 * Class Tab4ComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Tab4ComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeColumnWidth.
     */
    private java.lang.String _tabName;

    /**
     * Field _timeColumnWidth.
     */
    private boolean _timeColumnWidth;

    /**
     * keeps track of state for field: _timeColumnWidth
     */
    private boolean _has_timeColumnWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab4ComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getTabName() {
        return this._tabName;
    }

    public boolean getTimeColumnWidth() {
        return this._timeColumnWidth;
    }

    public boolean hasTimeColumnWidth() {
        return this._has_timeColumnWidth;
    }

    public void setTabName(final java.lang.String tabName) {
        this._tabName = tabName;
    }

    public void setTimeColumnWidth(final boolean timeColumnWidth) {
        this._timeColumnWidth = timeColumnWidth;
        this._has_timeColumnWidth = true;
    }

}
