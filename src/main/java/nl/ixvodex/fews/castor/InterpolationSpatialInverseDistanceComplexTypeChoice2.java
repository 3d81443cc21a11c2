/*
 * Holds the two alternative sequence objects of a choice group of the inverse-distance
 * interpolation type, each with its own getter and setter. The setters store independently, and
 * nothing here clears one sequence when the other is set. Both can therefore be non-null at once,
 * or both null, so a consumer decides which one applies by checking each for null. The constructor
 * creates neither object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialInverseDistanceComplexTypeChoice2.
 * 
 * Bound through InterpolationSpatialInverseDistanceComplexTypeChoice2Descriptor; fields and XML names follow the descriptor.
 */
public class InterpolationSpatialInverseDistanceComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence.
     */
    private InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence;

    /**
     * Field _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2.
     */
    private InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialInverseDistanceComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence() {
        // Returns null until the matching setter has been called, because the constructor leaves
        // both sequence fields unset.
        return this._interpolationSpatialInverseDistanceComplexTypeChoice2Sequence;
    }

    public InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2() {
        return this._interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2;
    }

    public void setInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence(final InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence interpolationSpatialInverseDistanceComplexTypeChoice2Sequence) {
        // Stores the reference as given, null included, and leaves the second sequence untouched;
        // calling this does not make the other alternative null.
        this._interpolationSpatialInverseDistanceComplexTypeChoice2Sequence = interpolationSpatialInverseDistanceComplexTypeChoice2Sequence;
    }

    public void setInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2(final InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2) {
        this._interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 = interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2;
    }

}
