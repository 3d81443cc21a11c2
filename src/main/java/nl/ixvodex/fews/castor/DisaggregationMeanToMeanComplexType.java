package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationMeanToMeanComplexType.
 */
public class DisaggregationMeanToMeanComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationMeanToMeanComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DisaggregationMeanToMeanComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
