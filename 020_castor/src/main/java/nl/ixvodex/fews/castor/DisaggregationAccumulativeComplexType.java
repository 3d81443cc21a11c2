package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationAccumulativeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DisaggregationAccumulativeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationAccumulativeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
