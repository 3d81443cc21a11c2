package nl.ixvodex.fews.castor;

/**
 * Class DataLineComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DataLineComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DataLineComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
