package nl.ixvodex.fews.castor;

/**
 * Class MessagesActivitiesComplexType: the activities of a messages archive export (forecaster notes, log messages).
 */
public class MessagesActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType _forecasterNotesExportActivities;

    private nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType _logMessagesExportActivities;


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

    /**
     * Returns the value of field 'logMessagesExportActivities'.
     * 
     * @return the value of field 'LogMessagesExportActivities'.
     */
    public nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType getLogMessagesExportActivities(
    ) {
        return this._logMessagesExportActivities;
    }

    /**
     * Sets the value of field 'logMessagesExportActivities'.
     * 
     * @param logMessagesExportActivities the value of field
     * 'logMessagesExportActivities'.
     */
    public void setLogMessagesExportActivities(
            final nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType logMessagesExportActivities) {
        this._logMessagesExportActivities = logMessagesExportActivities;
    }

}
