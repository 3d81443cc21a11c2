package nl.ixvodex.fews.castor;

/**
 * Class TrendGroupComplexType.
 */
public class TrendGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _thresholdId;

    private nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice _trendGroupComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TrendGroupComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TrendGroupComplexType()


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
     * Returns the value of field 'thresholdId'.
     * 
     * @return the value of field 'ThresholdId'.
     */
    public java.lang.String getThresholdId(
    ) {
        return this._thresholdId;
    }

    /**
     * Returns the value of field 'trendGroupComplexTypeChoice'.
     * 
     * @return the value of field 'TrendGroupComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice getTrendGroupComplexTypeChoice(
    ) {
        return this._trendGroupComplexTypeChoice;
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
     * Sets the value of field 'thresholdId'.
     * 
     * @param thresholdId the value of field 'thresholdId'.
     */
    public void setThresholdId(
            final java.lang.String thresholdId) {
        this._thresholdId = thresholdId;
    }

    /**
     * Sets the value of field 'trendGroupComplexTypeChoice'.
     * 
     * @param trendGroupComplexTypeChoice the value of field 'trendGroupComplexTypeChoice'.
     */
    public void setTrendGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice trendGroupComplexTypeChoice) {
        this._trendGroupComplexTypeChoice = trendGroupComplexTypeChoice;
    }

}
