/*
 * Holds the single tippingBucket option of a precipitation transformation as a
 * PrecipitationTippingBucketComplexType reference, which is null until it is set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PrecipitationTransformationChoiceComplexType.
 */
public class PrecipitationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType _tippingBucket;


      //----------------/
     //- Constructors -/
    //----------------/

    public PrecipitationTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType getTippingBucket() {
        return this._tippingBucket;
    }

    public void setTippingBucket(final nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType tippingBucket) {
        // Stores the given reference without copying, so later changes to that object show through
        // getTippingBucket; null is accepted.
        this._tippingBucket = tippingBucket;
    }

}
