/*
 * Serializable class with no fields or methods of its own, so an instance carries no data beyond
 * its type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationConstantComplexType.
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
    } //-- nl.ixvodex.fews.castor.DisaggregationConstantComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
