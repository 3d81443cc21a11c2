package nl.ixvodex.fews.castor;

/**
 * Class SeasonalColdModuleInstanceStateGroupComplexType.
 */
public class SeasonalColdModuleInstanceStateGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.SeasonComplexType _season;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeasonalColdModuleInstanceStateGroupComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SeasonalColdModuleInstanceStateGroupComplexType()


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
     * Returns the value of field 'season'.
     * 
     * @return the value of field 'Season'.
     */
    public nl.ixvodex.fews.castor.SeasonComplexType getSeason(
    ) {
        return this._season;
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
     * Sets the value of field 'season'.
     * 
     * @param season the value of field 'season'.
     */
    public void setSeason(
            final nl.ixvodex.fews.castor.SeasonComplexType season) {
        this._season = season;
    }

}
