package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivitiesComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ExportProductActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _exportProductList.
     */
    private java.util.ArrayList _exportProductList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivitiesComplexType() {
        super();
        this._exportProductList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ExportProductActivityComplexType getExportProduct(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportProductList.size()) {
            throw new IndexOutOfBoundsException("getExportProduct: Index value '" + index + "' not in range [0.." + (this._exportProductList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.ExportProductActivityComplexType) _exportProductList.get(index);
    }

    public int getExportProductCount() {
        return this._exportProductList.size();
    }

}
