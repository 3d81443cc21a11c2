package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayGeneralComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LookupDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _externalBrowser.
     */
    private java.lang.String _externalBrowser;

    /**
     * Field _reportDirectory.
     */
    private java.lang.Object _reportDirectory;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupDisplayGeneralComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getExternalBrowser() {
        return this._externalBrowser;
    }

    public java.lang.Object getReportDirectory() {
        return this._reportDirectory;
    }

}
