package nl.ixvodex.fews.castor;

/**
 * Class ForecastCreationTableComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ForecastCreationTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationTableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
