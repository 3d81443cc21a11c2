package nl.ixvodex.fews.castor;

/**
 * Class ExportObservedToArchiveDatabaseComplexType.
 */
public class ExportObservedToArchiveDatabaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType _general;

    private java.util.ArrayList _activitiesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportObservedToArchiveDatabaseComplexType() {
        super();
        this._activitiesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExportObservedToArchiveDatabaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getActivities.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType[] getActivities(
    ) {
        nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType[] array = new nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType[0];
        return (nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType[]) this._activitiesList.toArray(array);
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * 
     * 
     * @param vActivities
     */
    public void addActivities(
            final nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType vActivities) {
        this._activitiesList.add(vActivities);
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType general) {
        this._general = general;
    }

}
