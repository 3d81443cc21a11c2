package nl.ixvodex.fews.castor;

/**
 * Class ColorSchemesComplexType.
 */
public class ColorSchemesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _scheme;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColorSchemesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColorSchemesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scheme'.
     * 
     * @return the value of field 'Scheme'.
     */
    public java.lang.String getScheme(
    ) {
        return this._scheme;
    }

    /**
     * Sets the value of field 'scheme'.
     * 
     * @param scheme the value of field 'scheme'.
     */
    public void setScheme(
            final java.lang.String scheme) {
        this._scheme = scheme;
    }

}
