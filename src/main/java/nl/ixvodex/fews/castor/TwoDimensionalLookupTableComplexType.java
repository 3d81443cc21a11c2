package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupTableComplexType.
 */
public class TwoDimensionalLookupTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType> _lookupTableRowList;

    private nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType _piTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupTableComplexType() {
        super();
        this._lookupTableRowList = new java.util.ArrayList<nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType>();
    } //-- nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLookupTableRow.
     * 
     * @param vLookupTableRow
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLookupTableRow(
            final nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType vLookupTableRow)
    throws java.lang.IndexOutOfBoundsException {
        this._lookupTableRowList.add(vLookupTableRow);
    }

    /**
     * Method getLookupTableRow.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType getLookupTableRow(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._lookupTableRowList.size()) {
            throw new IndexOutOfBoundsException("getLookupTableRow: Index value '" + index + "' not in range [0.." + (this._lookupTableRowList.size() - 1) + "]");
        }

        return this._lookupTableRowList.get(index);
    }

    /**
     * Method getLookupTableRow.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType[] getLookupTableRow(
    ) {
        nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType[] array = new nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType[0];
        return this._lookupTableRowList.toArray(array);
    }

    /**
     * Method getLookupTableRowCount.
     * 
     * @return the size of this collection
     */
    public int getLookupTableRowCount(
    ) {
        return this._lookupTableRowList.size();
    }

    /**
     * Returns the value of field 'piTable'.
     * 
     * @return the value of field 'PiTable'.
     */
    public nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType getPiTable(
    ) {
        return this._piTable;
    }

    /**
     * Sets the value of field 'piTable'.
     * 
     * @param piTable the value of field 'piTable'.
     */
    public void setPiTable(
            final nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType piTable) {
        this._piTable = piTable;
    }

}
