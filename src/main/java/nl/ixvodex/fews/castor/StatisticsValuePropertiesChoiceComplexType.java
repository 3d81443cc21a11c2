package nl.ixvodex.fews.castor;

/**
 * Class StatisticsValuePropertiesChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsValuePropertiesChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsValuePropertiesChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
