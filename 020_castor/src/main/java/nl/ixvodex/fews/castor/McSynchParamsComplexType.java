package nl.ixvodex.fews.castor;

/**
 * Class McSynchParamsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class McSynchParamsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public McSynchParamsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
