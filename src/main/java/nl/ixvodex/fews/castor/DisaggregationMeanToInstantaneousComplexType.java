package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationMeanToInstantaneousComplexType.
 */
public class DisaggregationMeanToInstantaneousComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationMeanToInstantaneousComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DisaggregationMeanToInstantaneousComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
