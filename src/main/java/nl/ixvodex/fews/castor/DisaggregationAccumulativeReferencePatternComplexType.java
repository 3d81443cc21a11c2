/*
 * An empty Serializable type; its descriptor sets a sequence compositor yet declares no fields, so
 * the element maps to an instance with no content and nothing to read back.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationAccumulativeReferencePatternComplexType.
 */
public class DisaggregationAccumulativeReferencePatternComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationAccumulativeReferencePatternComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DisaggregationAccumulativeReferencePatternComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
