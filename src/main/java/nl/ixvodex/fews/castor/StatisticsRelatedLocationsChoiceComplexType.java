package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsRelatedLocationsChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
