package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSummaryComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsSummaryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
