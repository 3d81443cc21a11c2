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

}
