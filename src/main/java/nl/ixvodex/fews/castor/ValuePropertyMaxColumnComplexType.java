package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyMaxColumnComplexType.
 */
public class ValuePropertyMaxColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.util.List<java.lang.String> _valueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertyMaxColumnComplexType() {
        super();
        this._valueList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ValuePropertyMaxColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValue.
     * 
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(
            final java.lang.String vValue)
    throws java.lang.IndexOutOfBoundsException {
        this._valueList.add(vValue);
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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getValue(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._valueList.toArray(array);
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
