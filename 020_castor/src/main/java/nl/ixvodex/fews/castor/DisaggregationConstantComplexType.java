package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationConstantComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DisaggregationConstantComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationConstantComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
