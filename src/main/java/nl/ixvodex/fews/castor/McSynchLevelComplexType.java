package nl.ixvodex.fews.castor;

/**
 * Class McSynchLevelComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class McSynchLevelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public McSynchLevelComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
