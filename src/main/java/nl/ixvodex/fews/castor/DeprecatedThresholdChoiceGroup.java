package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedThresholdChoiceGroup.
 */
public class DeprecatedThresholdChoiceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _levelThresholdList;

    private java.util.ArrayList _rateThresholdList;

    private nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType _maxThreshold;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedThresholdChoiceGroup() {
        super();
        this._levelThresholdList = new java.util.ArrayList();
        this._rateThresholdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup()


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
            final nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType vLevelThreshold)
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
            final nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType vRateThreshold)
    throws java.lang.IndexOutOfBoundsException {
        this._rateThresholdList.add(vRateThreshold);
    }

    /**
     * Method getLevelThreshold.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType[] getLevelThreshold(
    ) {
        nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType[] array = new nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType[0];
        return (nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType[]) this._levelThresholdList.toArray(array);
    }

    /**
     * Returns the value of field 'maxThreshold'.
     * 
     * @return the value of field 'MaxThreshold'.
     */
    public nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType getMaxThreshold(
    ) {
        return this._maxThreshold;
    }

    /**
     * Method getRateThreshold.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType[] getRateThreshold(
    ) {
        nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType[] array = new nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType[0];
        return (nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType[]) this._rateThresholdList.toArray(array);
    }

    /**
     * Sets the value of field 'maxThreshold'.
     * 
     * @param maxThreshold the value of field 'maxThreshold'.
     */
    public void setMaxThreshold(
            final nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType maxThreshold) {
        this._maxThreshold = maxThreshold;
    }

}
