package nl.ixvodex.fews.castor;

/**
 * Class MergeInterpolationComplexTypeChoice.
 */
public class MergeInterpolationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MergeInterpolationClosestDistanceComplexType _closestDistance;

    private nl.ixvodex.fews.castor.types.MergeInterpolationTypeEnumStringType _interpolationType;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeInterpolationComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeInterpolationComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'closestDistance'.
     * 
     * @return the value of field 'ClosestDistance'.
     */
    public nl.ixvodex.fews.castor.MergeInterpolationClosestDistanceComplexType getClosestDistance(
    ) {
        return this._closestDistance;
    }

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public nl.ixvodex.fews.castor.types.MergeInterpolationTypeEnumStringType getInterpolationType(
    ) {
        return this._interpolationType;
    }

    /**
     * Sets the value of field 'closestDistance'.
     * 
     * @param closestDistance the value of field 'closestDistance'.
     */
    public void setClosestDistance(
            final nl.ixvodex.fews.castor.MergeInterpolationClosestDistanceComplexType closestDistance) {
        this._closestDistance = closestDistance;
    }

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field 'interpolationType'.
     */
    public void setInterpolationType(
            final nl.ixvodex.fews.castor.types.MergeInterpolationTypeEnumStringType interpolationType) {
        this._interpolationType = interpolationType;
    }

}
