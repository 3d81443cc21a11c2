package nl.ixvodex.fews.castor;

/**
 * Class ThresholdGroupComplexType.
 */
public class ThresholdGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DefaultThresholdComplexType _defaultThreshold;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ThresholdChoiceGroup _thresholdChoiceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdGroupComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultThreshold'.
     * 
     * @return the value of field 'DefaultThreshold'.
     */
    public nl.ixvodex.fews.castor.DefaultThresholdComplexType getDefaultThreshold(
    ) {
        return this._defaultThreshold;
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
     * Returns the value of field 'thresholdChoiceGroup'.
     * 
     * @return the value of field 'ThresholdChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.ThresholdChoiceGroup getThresholdChoiceGroup(
    ) {
        return this._thresholdChoiceGroup;
    }

    /**
     * Sets the value of field 'defaultThreshold'.
     * 
     * @param defaultThreshold the value of field 'defaultThreshold'.
     */
    public void setDefaultThreshold(
            final nl.ixvodex.fews.castor.DefaultThresholdComplexType defaultThreshold) {
        this._defaultThreshold = defaultThreshold;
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
     * Sets the value of field 'thresholdChoiceGroup'.
     * 
     * @param thresholdChoiceGroup the value of field 'thresholdChoiceGroup'.
     */
    public void setThresholdChoiceGroup(
            final nl.ixvodex.fews.castor.ThresholdChoiceGroup thresholdChoiceGroup) {
        this._thresholdChoiceGroup = thresholdChoiceGroup;
    }

}
