package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterComplexType.
 */
public class CommonAdapterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType _general;

    private nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CommonAdapterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'activities'.
     * 
     * @param activities the value of field 'activities'.
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexType activities) {
        this._activities = activities;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType general) {
        this._general = general;
    }

}
