package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice2.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReportComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _reportComplexTypeChoice2Item.
     */
    private nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item _reportComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item getReportComplexTypeChoice2Item() {
        return this._reportComplexTypeChoice2Item;
    }

    public void setReportComplexTypeChoice2Item(final nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item reportComplexTypeChoice2Item) {
        this._reportComplexTypeChoice2Item = reportComplexTypeChoice2Item;
    }

}
