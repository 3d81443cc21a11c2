package nl.ixvodex.fews.castor;

/**
 * Class WebPageType.
 */
public class WebPageType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _appPath;

    private java.lang.String _arg;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebPageType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebPageType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'appPath'.
     * 
     * @return the value of field 'AppPath'.
     */
    public java.lang.String getAppPath(
    ) {
        return this._appPath;
    }

    /**
     * Returns the value of field 'arg'.
     * 
     * @return the value of field 'Arg'.
     */
    public java.lang.String getArg(
    ) {
        return this._arg;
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
     * Sets the value of field 'appPath'.
     * 
     * @param appPath the value of field 'appPath'.
     */
    public void setAppPath(
            final java.lang.String appPath) {
        this._appPath = appPath;
    }

    /**
     * Sets the value of field 'arg'.
     * 
     * @param arg the value of field 'arg'.
     */
    public void setArg(
            final java.lang.String arg) {
        this._arg = arg;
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
