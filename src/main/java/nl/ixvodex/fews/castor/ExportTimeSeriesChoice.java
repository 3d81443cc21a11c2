package nl.ixvodex.fews.castor;

/**
 * Class ExportTimeSeriesChoice.
 */
public class ExportTimeSeriesChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _exportTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportTimeSeriesChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportTimeSeriesChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportTimeSeries'.
     * 
     * @return the value of field 'ExportTimeSeries'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getExportTimeSeries(
    ) {
        return this._exportTimeSeries;
    }

}
