package nl.ixvodex.fews.castor;

/**
 * Class JMSServerInstallComplexType.
 */
public class JMSServerInstallComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rootJNDI;

    private int _appServerPort;

    /**
     * keeps track of state for field: _appServerPort
     */
    private boolean _hasAppServerPort;

    private java.lang.String _appServerName;

    private nl.ixvodex.fews.castor.types.AppServerTypeType _appServerType;


      //----------------/
     //- Constructors -/
    //----------------/

    public JMSServerInstallComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.JMSServerInstallComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAppServerPort(
    ) {
        this._hasAppServerPort= false;
    }

    /**
     * Returns the value of field 'appServerName'.
     * 
     * @return the value of field 'AppServerName'.
     */
    public java.lang.String getAppServerName(
    ) {
        return this._appServerName;
    }

    /**
     * Returns the value of field 'appServerPort'.
     * 
     * @return the value of field 'AppServerPort'.
     */
    public int getAppServerPort(
    ) {
        return this._appServerPort;
    }

    /**
     * Returns the value of field 'appServerType'.
     * 
     * @return the value of field 'AppServerType'.
     */
    public nl.ixvodex.fews.castor.types.AppServerTypeType getAppServerType(
    ) {
        return this._appServerType;
    }

    /**
     * Returns the value of field 'rootJNDI'.
     * 
     * @return the value of field 'RootJNDI'.
     */
    public java.lang.String getRootJNDI(
    ) {
        return this._rootJNDI;
    }

    /**
     * Method hasAppServerPort.
     * 
     * @return true if at least one AppServerPort has been added
     */
    public boolean hasAppServerPort(
    ) {
        return this._hasAppServerPort;
    }

    /**
     * Sets the value of field 'appServerName'.
     * 
     * @param appServerName the value of field 'appServerName'.
     */
    public void setAppServerName(
            final java.lang.String appServerName) {
        this._appServerName = appServerName;
    }

    /**
     * Sets the value of field 'appServerPort'.
     * 
     * @param appServerPort the value of field 'appServerPort'.
     */
    public void setAppServerPort(
            final int appServerPort) {
        this._appServerPort = appServerPort;
        this._hasAppServerPort = true;
    }

    /**
     * Sets the value of field 'appServerType'.
     * 
     * @param appServerType the value of field 'appServerType'.
     */
    public void setAppServerType(
            final nl.ixvodex.fews.castor.types.AppServerTypeType appServerType) {
        this._appServerType = appServerType;
    }

    /**
     * Sets the value of field 'rootJNDI'.
     * 
     * @param rootJNDI the value of field 'rootJNDI'.
     */
    public void setRootJNDI(
            final java.lang.String rootJNDI) {
        this._rootJNDI = rootJNDI;
    }

}
