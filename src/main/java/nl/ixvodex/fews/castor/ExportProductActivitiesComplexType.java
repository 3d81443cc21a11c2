package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivitiesComplexType.
 */
public class ExportProductActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _exportProductList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivitiesComplexType() {
        super();
        this._exportProductList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExportProductActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExportProduct.
     * 
     * @param vExportProduct
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportProduct(
            final nl.ixvodex.fews.castor.ExportProductActivityComplexType vExportProduct)
    throws java.lang.IndexOutOfBoundsException {
        this._exportProductList.add(vExportProduct);
    }

    /**
     * Method getExportProduct.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExportProductActivityComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ExportProductActivityComplexType getExportProduct(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportProductList.size()) {
            throw new IndexOutOfBoundsException("getExportProduct: Index value '" + index + "' not in range [0.." + (this._exportProductList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ExportProductActivityComplexType) _exportProductList.get(index);
    }

    /**
     * Method getExportProduct.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExportProductActivityComplexType[] getExportProduct(
    ) {
        nl.ixvodex.fews.castor.ExportProductActivityComplexType[] array = new nl.ixvodex.fews.castor.ExportProductActivityComplexType[0];
        return (nl.ixvodex.fews.castor.ExportProductActivityComplexType[]) this._exportProductList.toArray(array);
    }

    /**
     * Method getExportProductCount.
     * 
     * @return the size of this collection
     */
    public int getExportProductCount(
    ) {
        return this._exportProductList.size();
    }

}
