package nl.ixvodex.fews.castor;

/**
 * Class JNDIContextComplexType.
 */
public class JNDIContextComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _factory;

    private java.lang.String _prefixes;

    private java.lang.String _provider;


      //----------------/
     //- Constructors -/
    //----------------/

    public JNDIContextComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.JNDIContextComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'factory'.
     * 
     * @return the value of field 'Factory'.
     */
    public java.lang.String getFactory(
    ) {
        return this._factory;
    }

    /**
     * Returns the value of field 'prefixes'.
     * 
     * @return the value of field 'Prefixes'.
     */
    public java.lang.String getPrefixes(
    ) {
        return this._prefixes;
    }

    /**
     * Returns the value of field 'provider'.
     * 
     * @return the value of field 'Provider'.
     */
    public java.lang.String getProvider(
    ) {
        return this._provider;
    }

    /**
     * Sets the value of field 'factory'.
     * 
     * @param factory the value of field 'factory'.
     */
    public void setFactory(
            final java.lang.String factory) {
        this._factory = factory;
    }

    /**
     * Sets the value of field 'prefixes'.
     * 
     * @param prefixes the value of field 'prefixes'.
     */
    public void setPrefixes(
            final java.lang.String prefixes) {
        this._prefixes = prefixes;
    }

    /**
     * Sets the value of field 'provider'.
     * 
     * @param provider the value of field 'provider'.
     */
    public void setProvider(
            final java.lang.String provider) {
        this._provider = provider;
    }

}
