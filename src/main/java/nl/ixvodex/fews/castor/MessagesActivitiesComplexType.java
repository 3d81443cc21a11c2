package nl.ixvodex.fews.castor;

/**
 * Class MessagesActivitiesComplexType: the activities of a messages archive export (forecaster notes).
 */
public class MessagesActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType _forecasterNotesExportActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public MessagesActivitiesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MessagesActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecasterNotesExportActivities'.
     * 
     * @return the value of field 'ForecasterNotesExportActivities'.
     */
    public nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType getForecasterNotesExportActivities(
    ) {
        return this._forecasterNotesExportActivities;
    }

    /**
     * Sets the value of field 'forecasterNotesExportActivities'.
     * 
     * @param forecasterNotesExportActivities the value of field
     * 'forecasterNotesExportActivities'.
     */
    public void setForecasterNotesExportActivities(
            final nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType forecasterNotesExportActivities) {
        this._forecasterNotesExportActivities = forecasterNotesExportActivities;
    }

}
