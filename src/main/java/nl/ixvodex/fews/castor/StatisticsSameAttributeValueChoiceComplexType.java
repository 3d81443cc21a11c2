package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSameAttributeValueChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsSameAttributeValueChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSameAttributeValueChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
