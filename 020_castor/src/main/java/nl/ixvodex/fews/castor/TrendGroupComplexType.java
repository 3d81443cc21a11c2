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

}
