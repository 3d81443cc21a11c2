/*
 * Holds the two string settings of a lookup display's general element, reportDirectory and
 * externalBrowser, which LookupDisplayGeneralComplexTypeDescriptor reads and writes through the
 * getters and setters here. The setters store any value, null included, without checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayGeneralComplexType.
 */
public class LookupDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _reportDirectory;

    /**
     * Like _reportDirectory, this stays null until it is set, either by a caller or while a
     * general element that holds externalBrowser is unmarshalled.
     */
    private java.lang.String _externalBrowser;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupDisplayGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    public java.lang.String getReportDirectory() {
        return this._reportDirectory;
    }

    public void setReportDirectory(final java.lang.String reportDirectory) {
        this._reportDirectory = reportDirectory;
    }

    public java.lang.String getExternalBrowser() {
        return this._externalBrowser;
    }

    public void setExternalBrowser(final java.lang.String externalBrowser) {
        this._externalBrowser = externalBrowser;
    }

}
