package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirTripleCrestFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureCrumpWeirTripleCrestFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirTripleCrestFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
