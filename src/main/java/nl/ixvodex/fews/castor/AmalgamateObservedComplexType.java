package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateObservedComplexType.
 */
public class AmalgamateObservedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralAmalgamateComplexType _general;

    private nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public AmalgamateObservedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AmalgamateObservedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralAmalgamateComplexType getGeneral(
    ) {
        return this._general;
    }

    public void setActivities(
            final nl.ixvodex.fews.castor.AmalgamateActivitiesComplexType activities) {
        this._activities = activities;
    }

    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralAmalgamateComplexType general) {
        this._general = general;
    }

}
