package nl.ixvodex.fews.castor;

/**
 * Class MergeWeightedWeightTimeComplexType.
 */
public class MergeWeightedWeightTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _relativeTime;

    private float _weight;

    /**
     * keeps track of state for field: _weight
     */
    private boolean _has_weight;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeWeightedWeightTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteWeight(
    ) {
        this._has_weight= false;
    }

    /**
     * Returns the value of field 'relativeTime'.
     * 
     * @return the value of field 'RelativeTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getRelativeTime(
    ) {
        return this._relativeTime;
    }

    /**
     * Returns the value of field 'weight'.
     * 
     * @return the value of field 'Weight'.
     */
    public float getWeight(
    ) {
        return this._weight;
    }

    /**
     * Method hasWeight.
     * 
     * @return true if at least one Weight has been added
     */
    public boolean hasWeight(
    ) {
        return this._has_weight;
    }

    /**
     * Sets the value of field 'relativeTime'.
     * 
     * @param relativeTime the value of field 'relativeTime'.
     */
    public void setRelativeTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType relativeTime) {
        this._relativeTime = relativeTime;
    }

    /**
     * Sets the value of field 'weight'.
     * 
     * @param weight the value of field 'weight'.
     */
    public void setWeight(
            final float weight) {
        this._weight = weight;
        this._has_weight = true;
    }

}
