package nl.ixvodex.fews.castor;

/**
 * Class RelatedLocationExistsComplexType.
 */
public class RelatedLocationExistsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RelatedLocationExistsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RelatedLocationExistsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationRelationId'.
     * 
     * @return the value of field 'LocationRelationId'.
     */
    public java.lang.String getLocationRelationId(
    ) {
        return this._locationRelationId;
    }

    /**
     * Sets the value of field 'locationRelationId'.
     * 
     * @param locationRelationId the value of field 'locationRelationId'.
     */
    public void setLocationRelationId(
            final java.lang.String locationRelationId) {
        this._locationRelationId = locationRelationId;
    }

}
