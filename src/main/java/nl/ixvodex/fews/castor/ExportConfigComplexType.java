package nl.ixvodex.fews.castor;

/**
 * Class ExportConfigComplexType.
 */
public class ExportConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _general;

    private nl.ixvodex.fews.castor.ExportActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.ExportActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public java.lang.String getGeneral(
    ) {
        return this._general;
    }

}
