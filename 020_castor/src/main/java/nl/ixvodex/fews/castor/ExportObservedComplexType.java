package nl.ixvodex.fews.castor;

/**
 * Class ExportObservedComplexType.
 */
public class ExportObservedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _general;

    private java.lang.String _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportObservedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportObservedComplexType()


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
