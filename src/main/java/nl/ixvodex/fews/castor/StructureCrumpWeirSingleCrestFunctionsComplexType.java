package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirSingleCrestFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureCrumpWeirSingleCrestFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirSingleCrestFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
