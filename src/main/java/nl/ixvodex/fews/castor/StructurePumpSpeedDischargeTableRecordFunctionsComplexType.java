package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedDischargeTableRecordFunctionsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpSpeedDischargeTableRecordFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedDischargeTableRecordFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
