package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSingleTimeChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsSingleTimeChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSingleTimeChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
