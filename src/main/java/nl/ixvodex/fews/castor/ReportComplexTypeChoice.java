package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReportComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _reportComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem _reportComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem getReportComplexTypeChoiceItem() {
        return this._reportComplexTypeChoiceItem;
    }

    public void setReportComplexTypeChoiceItem(final nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem reportComplexTypeChoiceItem) {
        this._reportComplexTypeChoiceItem = reportComplexTypeChoiceItem;
    }

}
