package nl.ixvodex.fews.castor;

/**
 * Class CategoryComplexType.
 */
public class CategoryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _productList;

    private java.lang.String _id;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public CategoryComplexType() {
        super();
        this._productList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CategoryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getProduct.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ProductComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ProductComplexType getProduct(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._productList.size()) {
            throw new IndexOutOfBoundsException("getProduct: Index value '" + index + "' not in range [0.." + (this._productList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ProductComplexType) _productList.get(index);
    }

    /**
     * Method getProduct.Returns the contents of the collection in an
     * Array.  
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ProductComplexType[] getProduct(
    ) {
        nl.ixvodex.fews.castor.ProductComplexType[] array = new nl.ixvodex.fews.castor.ProductComplexType[0];
        return (nl.ixvodex.fews.castor.ProductComplexType[]) this._productList.toArray(array);
    }

    /**
     * Method getProductCount.
     * 
     * @return the size of this collection
     */
    public int getProductCount(
    ) {
        return this._productList.size();
    }

    /**
     * 
     * 
     * @param vProduct
     */
    public void addProduct(
            final nl.ixvodex.fews.castor.ProductComplexType vProduct) {
        this._productList.add(vProduct);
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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
