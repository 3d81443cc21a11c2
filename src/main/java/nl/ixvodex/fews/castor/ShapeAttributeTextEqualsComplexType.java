package nl.ixvodex.fews.castor;

/**
 * Class ShapeAttributeTextEqualsComplexType.
 */
public class ShapeAttributeTextEqualsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _equals;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeAttributeTextEqualsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeAttributeTextEqualsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equals'.
     * 
     * @return the value of field 'Equals'.
     */
    public java.lang.String getEquals(
    ) {
        return this._equals;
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
     * Sets the value of field 'equals'.
     * 
     * @param equals the value of field 'equals'.
     */
    public void setEquals(
            final java.lang.String equals) {
        this._equals = equals;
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

}
