/*
 * Holds an input product: an id, forecast and product dates and times as Castor date and time
 * types, and a list of nested products of the same type, so products can form a tree. Each scalar
 * has a plain getter and setter. The list has no setter: it only grows through addInputProduct and
 * is read back as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InputProductComplexType.
 * 
 * Bound through InputProductComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class InputProductComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _productId.
     */
    private java.lang.String _productId;

    /**
     * Field _forecastDate.
     */
    private org.exolab.castor.types.Date _forecastDate;

    /**
     * Field _forecastTime.
     */
    private org.exolab.castor.types.Time _forecastTime;

    /**
     * Field _productDate.
     */
    private org.exolab.castor.types.Date _productDate;

    /**
     * Field _productTime.
     */
    private org.exolab.castor.types.Time _productTime;

    /**
     * Field _inputProductList.
     */
    private java.util.ArrayList _inputProductList;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputProductComplexType() {
        super();
        // The list is created here so addInputProduct and getInputProduct work on a new object
        // without null checks; it starts empty.
        this._inputProductList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addInputProduct(final InputProductComplexType vInputProduct) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so getInputProduct keeps the order of the calls. Because the list is
        // an ArrayList, null and repeated entries are accepted as they are.
        this._inputProductList.add(vInputProduct);
    }

    public org.exolab.castor.types.Date getForecastDate() {
        return this._forecastDate;
    }

    public org.exolab.castor.types.Time getForecastTime() {
        return this._forecastTime;
    }

    public InputProductComplexType[] getInputProduct() {
        // The zero-length array only gives toArray its element type; a new array of the right size
        // comes back. After two adds the result has length 2, and an empty list gives length 0,
        // not null. The array is separate from the list, but its elements are the same objects.
        InputProductComplexType[] array = new InputProductComplexType[0];
        return (InputProductComplexType[]) this._inputProductList.toArray(array);
    }

    public org.exolab.castor.types.Date getProductDate() {
        return this._productDate;
    }

    public java.lang.String getProductId() {
        return this._productId;
    }

    public org.exolab.castor.types.Time getProductTime() {
        return this._productTime;
    }

    public void setForecastDate(final org.exolab.castor.types.Date forecastDate) {
        this._forecastDate = forecastDate;
    }

    public void setForecastTime(final org.exolab.castor.types.Time forecastTime) {
        this._forecastTime = forecastTime;
    }

    public void setProductDate(final org.exolab.castor.types.Date productDate) {
        this._productDate = productDate;
    }

    public void setProductId(final java.lang.String productId) {
        this._productId = productId;
    }

    public void setProductTime(final org.exolab.castor.types.Time productTime) {
        this._productTime = productTime;
    }

}
