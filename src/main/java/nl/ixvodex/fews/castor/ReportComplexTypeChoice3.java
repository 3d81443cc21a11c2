package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice3.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReportComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _reportComplexTypeChoice3Item.
     */
    private nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item _reportComplexTypeChoice3Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice3() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item getReportComplexTypeChoice3Item() {
        return this._reportComplexTypeChoice3Item;
    }

    public void setReportComplexTypeChoice3Item(final nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item reportComplexTypeChoice3Item) {
        this._reportComplexTypeChoice3Item = reportComplexTypeChoice3Item;
    }

}
