package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexType.
 */
public class RowPerLocationHtmlTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.FunctionColumnComplexType> _columnList;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice _rowPerLocationHtmlTableComplexTypeChoice;

    private nl.ixvodex.fews.castor.SeasonConditionComplexType _season;

    private java.lang.String _tableStyle;

    private nl.ixvodex.fews.castor.WriteSingleTable _writeSingleTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableComplexType() {
        super();
        this._columnList = new java.util.ArrayList<nl.ixvodex.fews.castor.FunctionColumnComplexType>();
    } //-- nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumn.
     * 
     * @param vColumn
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumn(
            final nl.ixvodex.fews.castor.FunctionColumnComplexType vColumn)
    throws java.lang.IndexOutOfBoundsException {
        this._columnList.add(vColumn);
    }

    /**
     * Method getColumn.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FunctionColumnComplexType[] getColumn(
    ) {
        nl.ixvodex.fews.castor.FunctionColumnComplexType[] array = new nl.ixvodex.fews.castor.FunctionColumnComplexType[0];
        return this._columnList.toArray(array);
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
     * Returns the value of field 'rowPerLocationHtmlTableComplexTypeChoice'.
     * 
     * @return the value of field 'RowPerLocationHtmlTableComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice getRowPerLocationHtmlTableComplexTypeChoice(
    ) {
        return this._rowPerLocationHtmlTableComplexTypeChoice;
    }

    /**
     * Returns the value of field 'season'.
     * 
     * @return the value of field 'Season'.
     */
    public nl.ixvodex.fews.castor.SeasonConditionComplexType getSeason(
    ) {
        return this._season;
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
     * Returns the value of field 'writeSingleTable'.
     * 
     * @return the value of field 'WriteSingleTable'.
     */
    public nl.ixvodex.fews.castor.WriteSingleTable getWriteSingleTable(
    ) {
        return this._writeSingleTable;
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
     * Sets the value of field 'rowPerLocationHtmlTableComplexTypeChoice'.
     * 
     * @param rowPerLocationHtmlTableComplexTypeChoice the value of field 'rowPerLocationHtmlTableComplexTypeChoice'.
     */
    public void setRowPerLocationHtmlTableComplexTypeChoice(
            final nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexTypeChoice rowPerLocationHtmlTableComplexTypeChoice) {
        this._rowPerLocationHtmlTableComplexTypeChoice = rowPerLocationHtmlTableComplexTypeChoice;
    }

    /**
     * Sets the value of field 'season'.
     * 
     * @param season the value of field 'season'.
     */
    public void setSeason(
            final nl.ixvodex.fews.castor.SeasonConditionComplexType season) {
        this._season = season;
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

    /**
     * Sets the value of field 'writeSingleTable'.
     * 
     * @param writeSingleTable the value of field 'writeSingleTable'.
     */
    public void setWriteSingleTable(
            final nl.ixvodex.fews.castor.WriteSingleTable writeSingleTable) {
        this._writeSingleTable = writeSingleTable;
    }

}
