package nl.ixvodex.fews.castor;

/**
 * Class ReportFlagSourceCountsTableFormatComplexType.
 */
public class ReportFlagSourceCountsTableFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private boolean _scrollableTable;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;

    private java.lang.String _tableStyle;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportFlagSourceCountsTableFormatComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportFlagSourceCountsTableFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteScrollableTable(
    ) {
        this._has_scrollableTable= false;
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
     * Returns the value of field 'scrollableTable'.
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable(
    ) {
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public java.lang.String getTableStyle(
    ) {
        return this._tableStyle;
    }

    /**
     * Method hasScrollableTable.
     * 
     * @return true if at least one ScrollableTable has been added
     */
    public boolean hasScrollableTable(
    ) {
        return this._has_scrollableTable;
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
     * Sets the value of field 'scrollableTable'.
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(
            final boolean scrollableTable) {
        this._scrollableTable = scrollableTable;
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            final java.lang.String tableStyle) {
        this._tableStyle = tableStyle;
    }

}
