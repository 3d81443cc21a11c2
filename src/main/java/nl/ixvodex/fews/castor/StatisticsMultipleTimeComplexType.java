package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StatisticsMultipleTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsMultipleTimeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
