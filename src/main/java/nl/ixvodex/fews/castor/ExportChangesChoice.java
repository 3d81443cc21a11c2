package nl.ixvodex.fews.castor;

/**
 * Class ExportChangesChoice.
 */
public class ExportChangesChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportChangesChoice _exportChanges;

    private nl.ixvodex.fews.castor.ExportManualChangesComplexType _exportManualChanges;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _dbChangeViewPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportChangesChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportChangesChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dbChangeViewPeriod'.
     * 
     * @return the value of field 'DbChangeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getDbChangeViewPeriod(
    ) {
        return this._dbChangeViewPeriod;
    }

    /**
     * Returns the value of field 'exportChanges'.
     * 
     * @return the value of field 'ExportChanges'.
     */
    public nl.ixvodex.fews.castor.ExportChangesChoice getExportChanges(
    ) {
        return this._exportChanges;
    }

    /**
     * Returns the value of field 'exportManualChanges'.
     * 
     * @return the value of field 'ExportManualChanges'.
     */
    public nl.ixvodex.fews.castor.ExportManualChangesComplexType getExportManualChanges(
    ) {
        return this._exportManualChanges;
    }

}
