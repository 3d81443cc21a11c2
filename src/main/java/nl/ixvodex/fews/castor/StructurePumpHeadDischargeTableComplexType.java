package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpHeadDischargeTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpHeadDischargeTableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
