package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirDoubleCrestFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureCrumpWeirDoubleCrestFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirDoubleCrestFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
