package nl.ixvodex.fews.castor;

/**
 * Class MecJmsConnectionDetailsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class MecJmsConnectionDetailsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public MecJmsConnectionDetailsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
