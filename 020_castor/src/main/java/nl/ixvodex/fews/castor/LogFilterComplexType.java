package nl.ixvodex.fews.castor;

/**
 * Class LogFilterComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class LogFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LogFilterComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
