package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexType.
 */
public class RowPerLocationCsvTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice _rowPerLocationCsvTableComplexTypeChoice;

    private java.util.List<nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2> _rowPerLocationCsvTableComplexTypeChoice2List;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexType() {
        super();
        this._rowPerLocationCsvTableComplexTypeChoice2List = new java.util.ArrayList<nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2>();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRowPerLocationCsvTableComplexTypeChoice2.
     * 
     * @param vRowPerLocationCsvTableComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRowPerLocationCsvTableComplexTypeChoice2(
            final nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2 vRowPerLocationCsvTableComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        this._rowPerLocationCsvTableComplexTypeChoice2List.add(vRowPerLocationCsvTableComplexTypeChoice2);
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
     * Returns the value of field 'rowPerLocationCsvTableComplexTypeChoice'.
     * 
     * @return the value of field 'RowPerLocationCsvTableComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice getRowPerLocationCsvTableComplexTypeChoice(
    ) {
        return this._rowPerLocationCsvTableComplexTypeChoice;
    }

    /**
     * Method getRowPerLocationCsvTableComplexTypeChoice2.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2[] getRowPerLocationCsvTableComplexTypeChoice2(
    ) {
        nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2[] array = new nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2[0];
        return this._rowPerLocationCsvTableComplexTypeChoice2List.toArray(array);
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
     * Sets the value of field 'rowPerLocationCsvTableComplexTypeChoice'.
     * 
     * @param rowPerLocationCsvTableComplexTypeChoice the value of field 'rowPerLocationCsvTableComplexTypeChoice'.
     */
    public void setRowPerLocationCsvTableComplexTypeChoice(
            final nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice rowPerLocationCsvTableComplexTypeChoice) {
        this._rowPerLocationCsvTableComplexTypeChoice = rowPerLocationCsvTableComplexTypeChoice;
    }

}
