package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ValidationRuleSetDataComplexType.
 */
public class ValidationRuleSetDataComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private float _hardMax;

    /**
     * keeps track of state for field: _hardMax
     */
    private boolean _has_hardMax;

    private float _hardMin;

    /**
     * keeps track of state for field: _hardMin
     */
    private boolean _has_hardMin;

    private float _softMax;

    /**
     * keeps track of state for field: _softMax
     */
    private boolean _has_softMax;

    private float _softMin;

    /**
     * keeps track of state for field: _softMin
     */
    private boolean _has_softMin;

    private float _rateOfRise;

    /**
     * keeps track of state for field: _rateOfRise
     */
    private boolean _has_rateOfRise;

    private float _rateOfFall;

    /**
     * keeps track of state for field: _rateOfFall
     */
    private boolean _has_rateOfFall;

    private float _sameReadingDeviaton;

    /**
     * keeps track of state for field: _sameReadingDeviaton
     */
    private boolean _has_sameReadingDeviaton;

    private float _sameReadingPeriod;

    /**
     * keeps track of state for field: _sameReadingPeriod
     */
    private boolean _has_sameReadingPeriod;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getParameterId() {
        return this._parameterId;
    } //-- java.lang.String getParameterId() 

    public void setParameterId(final java.lang.String parameterId) {
        this._parameterId = parameterId;
    } //-- void setParameterId(java.lang.String) 

    public void deleteHardMax() {
        this._has_hardMax = false;
    } //-- void deleteHardMax() 

    public float getHardMax() {
        return this._hardMax;
    } //-- float getHardMax() 

    /**
     * Method hasHardMax.
     * 
     * @return true if at least one HardMax has been added
     */
    public boolean hasHardMax() {
        return this._has_hardMax;
    } //-- boolean hasHardMax() 

    public void setHardMax(final float hardMax) {
        this._hardMax = hardMax;
        this._has_hardMax = true;
    } //-- void setHardMax(float) 

    public void deleteHardMin() {
        this._has_hardMin = false;
    } //-- void deleteHardMin() 

    public float getHardMin() {
        return this._hardMin;
    } //-- float getHardMin() 

    /**
     * Method hasHardMin.
     * 
     * @return true if at least one HardMin has been added
     */
    public boolean hasHardMin() {
        return this._has_hardMin;
    } //-- boolean hasHardMin() 

    public void setHardMin(final float hardMin) {
        this._hardMin = hardMin;
        this._has_hardMin = true;
    } //-- void setHardMin(float) 

    public void deleteSoftMax() {
        this._has_softMax = false;
    } //-- void deleteSoftMax() 

    public float getSoftMax() {
        return this._softMax;
    } //-- float getSoftMax() 

    /**
     * Method hasSoftMax.
     * 
     * @return true if at least one SoftMax has been added
     */
    public boolean hasSoftMax() {
        return this._has_softMax;
    } //-- boolean hasSoftMax() 

    public void setSoftMax(final float softMax) {
        this._softMax = softMax;
        this._has_softMax = true;
    } //-- void setSoftMax(float) 

    public void deleteSoftMin() {
        this._has_softMin = false;
    } //-- void deleteSoftMin() 

    public float getSoftMin() {
        return this._softMin;
    } //-- float getSoftMin() 

    /**
     * Method hasSoftMin.
     * 
     * @return true if at least one SoftMin has been added
     */
    public boolean hasSoftMin() {
        return this._has_softMin;
    } //-- boolean hasSoftMin() 

    public void setSoftMin(final float softMin) {
        this._softMin = softMin;
        this._has_softMin = true;
    } //-- void setSoftMin(float) 

    public void deleteRateOfRise() {
        this._has_rateOfRise = false;
    } //-- void deleteRateOfRise() 

    public float getRateOfRise() {
        return this._rateOfRise;
    } //-- float getRateOfRise() 

    /**
     * Method hasRateOfRise.
     * 
     * @return true if at least one RateOfRise has been added
     */
    public boolean hasRateOfRise() {
        return this._has_rateOfRise;
    } //-- boolean hasRateOfRise() 

    public void setRateOfRise(final float rateOfRise) {
        this._rateOfRise = rateOfRise;
        this._has_rateOfRise = true;
    } //-- void setRateOfRise(float) 

    public void deleteRateOfFall() {
        this._has_rateOfFall = false;
    } //-- void deleteRateOfFall() 

    public float getRateOfFall() {
        return this._rateOfFall;
    } //-- float getRateOfFall() 

    /**
     * Method hasRateOfFall.
     * 
     * @return true if at least one RateOfFall has been added
     */
    public boolean hasRateOfFall() {
        return this._has_rateOfFall;
    } //-- boolean hasRateOfFall() 

    public void setRateOfFall(final float rateOfFall) {
        this._rateOfFall = rateOfFall;
        this._has_rateOfFall = true;
    } //-- void setRateOfFall(float) 

    public void deleteSameReadingDeviaton() {
        this._has_sameReadingDeviaton = false;
    } //-- void deleteSameReadingDeviaton() 

    public float getSameReadingDeviaton() {
        return this._sameReadingDeviaton;
    } //-- float getSameReadingDeviaton() 

    /**
     * Method hasSameReadingDeviaton.
     * 
     * @return true if at least one SameReadingDeviaton has been added
     */
    public boolean hasSameReadingDeviaton() {
        return this._has_sameReadingDeviaton;
    } //-- boolean hasSameReadingDeviaton() 

    public void setSameReadingDeviaton(final float sameReadingDeviaton) {
        this._sameReadingDeviaton = sameReadingDeviaton;
        this._has_sameReadingDeviaton = true;
    } //-- void setSameReadingDeviaton(float) 

    public void deleteSameReadingPeriod() {
        this._has_sameReadingPeriod = false;
    } //-- void deleteSameReadingPeriod() 

    public float getSameReadingPeriod() {
        return this._sameReadingPeriod;
    } //-- float getSameReadingPeriod() 

    /**
     * Method hasSameReadingPeriod.
     * 
     * @return true if at least one SameReadingPeriod has been added
     */
    public boolean hasSameReadingPeriod() {
        return this._has_sameReadingPeriod;
    } //-- boolean hasSameReadingPeriod() 

    public void setSameReadingPeriod(final float sameReadingPeriod) {
        this._sameReadingPeriod = sameReadingPeriod;
        this._has_sameReadingPeriod = true;
    } //-- void setSameReadingPeriod(float) 

}
