package nl.ixvodex.fews.castor;

/**
 * Class MaxThresholdComplexType.
 */
public class MaxThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private int _intId;

    /**
     * keeps track of state for field: _intId
     */
    private boolean _has_intId;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.SeasonComplexType _season;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MaxThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIntId(
    ) {
        this._has_intId= false;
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
     * Returns the value of field 'intId'.
     * 
     * @return the value of field 'IntId'.
     */
    public int getIntId(
    ) {
        return this._intId;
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
     * Method hasIntId.
     * 
     * @return true if at least one IntId has been added
     */
    public boolean hasIntId(
    ) {
        return this._has_intId;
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
     * Sets the value of field 'intId'.
     * 
     * @param intId the value of field 'intId'.
     */
    public void setIntId(
            final int intId) {
        this._intId = intId;
        this._has_intId = true;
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
