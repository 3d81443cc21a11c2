package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeChoice.
 */
public class ReportTableInstanceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem _reportTableInstanceComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableInstanceComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reportTableInstanceComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ReportTableInstanceComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem getReportTableInstanceComplexTypeChoiceItem(
    ) {
        return this._reportTableInstanceComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'reportTableInstanceComplexTypeChoiceItem'.
     * 
     * @param reportTableInstanceComplexTypeChoiceItem the value of field 'reportTableInstanceComplexTypeChoiceItem'.
     */
    public void setReportTableInstanceComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem reportTableInstanceComplexTypeChoiceItem) {
        this._reportTableInstanceComplexTypeChoiceItem = reportTableInstanceComplexTypeChoiceItem;
    }

}
