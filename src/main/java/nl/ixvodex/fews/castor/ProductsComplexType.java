package nl.ixvodex.fews.castor;

/**
 * Class ProductsComplexType.
 */
public class ProductsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _productCategoryList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProductsComplexType() {
        super();
        this._productCategoryList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ProductsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vProductCategory
     */
    public void addProductCategory(
            final nl.ixvodex.fews.castor.CategoryComplexType vProductCategory) {
        this._productCategoryList.add(vProductCategory);
    }

    /**
     * Method getProductCategory.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.CategoryComplexType at the given index
     */
    public nl.ixvodex.fews.castor.CategoryComplexType getProductCategory(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._productCategoryList.size()) {
            throw new IndexOutOfBoundsException("getProductCategory: Index value '" + index + "' not in range [0.." + (this._productCategoryList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.CategoryComplexType) _productCategoryList.get(index);
    }

    /**
     * Method getProductCategory.Returns the contents of the collection in an
     * Array.  
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CategoryComplexType[] getProductCategory(
    ) {
        nl.ixvodex.fews.castor.CategoryComplexType[] array = new nl.ixvodex.fews.castor.CategoryComplexType[0];
        return (nl.ixvodex.fews.castor.CategoryComplexType[]) this._productCategoryList.toArray(array);
    }

    /**
     * Method getProductCategoryCount.
     * 
     * @return the size of this collection
     */
    public int getProductCategoryCount(
    ) {
        return this._productCategoryList.size();
    }

}
