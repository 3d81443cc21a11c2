package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsPeriodicChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsPeriodicChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
