package nl.ixvodex.fews.castor;

/**
 * Class ThresholdChoiceGroup.
 */
public class ThresholdChoiceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.LevelThresholdComplexType> _levelThresholdList;

    private nl.ixvodex.fews.castor.MaxThresholdComplexType _maxThreshold;

    private java.util.List<nl.ixvodex.fews.castor.RateThresholdComplexType> _rateThresholdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdChoiceGroup() {
        super();
        this._levelThresholdList = new java.util.ArrayList<nl.ixvodex.fews.castor.LevelThresholdComplexType>();
        this._rateThresholdList = new java.util.ArrayList<nl.ixvodex.fews.castor.RateThresholdComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdChoiceGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLevelThreshold.
     * 
     * @param vLevelThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThreshold(
            final nl.ixvodex.fews.castor.LevelThresholdComplexType vLevelThreshold)
    throws java.lang.IndexOutOfBoundsException {
        this._levelThresholdList.add(vLevelThreshold);
    }

    /**
     * Method addRateThreshold.
     * 
     * @param vRateThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThreshold(
            final nl.ixvodex.fews.castor.RateThresholdComplexType vRateThreshold)
    throws java.lang.IndexOutOfBoundsException {
        this._rateThresholdList.add(vRateThreshold);
    }

    /**
     * Method getLevelThreshold.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LevelThresholdComplexType[] getLevelThreshold(
    ) {
        nl.ixvodex.fews.castor.LevelThresholdComplexType[] array = new nl.ixvodex.fews.castor.LevelThresholdComplexType[0];
        return this._levelThresholdList.toArray(array);
    }

    /**
     * Returns the value of field 'maxThreshold'.
     * 
     * @return the value of field 'MaxThreshold'.
     */
    public nl.ixvodex.fews.castor.MaxThresholdComplexType getMaxThreshold(
    ) {
        return this._maxThreshold;
    }

    /**
     * Method getRateThreshold.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RateThresholdComplexType[] getRateThreshold(
    ) {
        nl.ixvodex.fews.castor.RateThresholdComplexType[] array = new nl.ixvodex.fews.castor.RateThresholdComplexType[0];
        return this._rateThresholdList.toArray(array);
    }

    /**
     * Sets the value of field 'maxThreshold'.
     * 
     * @param maxThreshold the value of field 'maxThreshold'.
     */
    public void setMaxThreshold(
            final nl.ixvodex.fews.castor.MaxThresholdComplexType maxThreshold) {
        this._maxThreshold = maxThreshold;
    }

}
