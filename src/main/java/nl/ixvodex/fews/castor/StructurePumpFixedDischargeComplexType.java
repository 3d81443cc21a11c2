package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructurePumpFixedDischargeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpFixedDischargeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
