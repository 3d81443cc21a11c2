package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpSpeedHeadDischargeTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedHeadDischargeTableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
