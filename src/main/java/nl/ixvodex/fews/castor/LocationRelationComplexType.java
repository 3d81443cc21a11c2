package nl.ixvodex.fews.castor;

/**
 * Class LocationRelationComplexType.
 */
public class LocationRelationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _relatedLocationId;

    private java.lang.String _name;

    private java.lang.String _required;

    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationRelationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationRelationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'relatedLocationId'.
     * 
     * @return the value of field 'RelatedLocationId'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getRelatedLocationId(
    ) {
        return this._relatedLocationId;
    }

    /**
     * Returns the value of field 'required'.
     * 
     * @return the value of field 'Required'.
     */
    public java.lang.String getRequired(
    ) {
        return this._required;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'relatedLocationId'.
     * 
     * @param relatedLocationId the value of field 'relatedLocationId'.
     */
    public void setRelatedLocationId(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType relatedLocationId) {
        this._relatedLocationId = relatedLocationId;
    }

    /**
     * Sets the value of field 'required'.
     * 
     * @param required the value of field 'required'.
     */
    public void setRequired(
            final java.lang.String required) {
        this._required = required;
    }

}
