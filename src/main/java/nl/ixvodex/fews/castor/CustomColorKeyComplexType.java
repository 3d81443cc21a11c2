package nl.ixvodex.fews.castor;

/**
 * Class CustomColorKeyComplexType.
 */
public class CustomColorKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _key;

    private java.lang.String _color;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomColorKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CustomColorKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'key'.
     * 
     * @return the value of field 'Key'.
     */
    public java.lang.String getKey(
    ) {
        return this._key;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'key'.
     * 
     * @param key the value of field 'key'.
     */
    public void setKey(
            final java.lang.String key) {
        this._key = key;
    }

}
