package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationAccumulativeReferencePatternComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
