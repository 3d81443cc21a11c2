package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotComplexType.
 */
public class ExportSnapShotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _general;

    private java.lang.String _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSnapShotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSnapShotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public java.lang.String getActivities(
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
