package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationMeanToMeanComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
