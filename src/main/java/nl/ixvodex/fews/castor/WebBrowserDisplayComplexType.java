/*
 * Holds the web browser display settings as a plain bean: a domain white list object and two
 * directory strings, each read and written through its own getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WebBrowserDisplayComplexType.
 * 
 * Bound through WebBrowserDisplayComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class WebBrowserDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _domainWhiteList.
     */
    private DomainWhiteListComplexType _domainWhiteList;

    /**
     * Field _downloadDir.
     */
    private java.lang.String _downloadDir;

    /**
     * Field _jcefBinDir.
     */
    private java.lang.String _jcefBinDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebBrowserDisplayComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DomainWhiteListComplexType getDomainWhiteList() {
        return this._domainWhiteList;
    }

    /**
     * Returns null until setDownloadDir is called.
     */
    public java.lang.String getDownloadDir() {
        return this._downloadDir;
    }

    public java.lang.String getJcefBinDir() {
        return this._jcefBinDir;
    }

    /**
     * The setters store the argument as given, with no checks, so passing null leaves the field
     * unset.
     */
    public void setJcefBinDir(final java.lang.String jcefBinDir) {
        this._jcefBinDir = jcefBinDir;
    }

    /**
     * The white list is kept by reference, so later changes to the passed object are visible
     * through getDomainWhiteList.
     */
    public void setDomainWhiteList(final DomainWhiteListComplexType domainWhiteList) {
        this._domainWhiteList = domainWhiteList;
    }

    public void setDownloadDir(final java.lang.String downloadDir) {
        this._downloadDir = downloadDir;
    }

}
