package nl.ixvodex.fews.castor;

/**
 * Class AggregationTransformationChoiceComplexType.
 */
public class AggregationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
