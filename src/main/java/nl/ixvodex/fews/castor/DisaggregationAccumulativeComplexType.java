package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationAccumulativeComplexType.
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
    } //-- nl.ixvodex.fews.castor.DisaggregationAccumulativeComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
