package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationMeanToInstantaneousComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
