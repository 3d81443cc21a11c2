package nl.ixvodex.fews.castor;

/**
 * Class StructureCoefficientSetChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCoefficientSetChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
