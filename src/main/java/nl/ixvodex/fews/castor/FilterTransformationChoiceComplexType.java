package nl.ixvodex.fews.castor;

/**
 * Class FilterTransformationChoiceComplexType.
 */
public class FilterTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
