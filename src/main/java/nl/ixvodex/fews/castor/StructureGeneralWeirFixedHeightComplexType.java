package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureGeneralWeirFixedHeightComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirFixedHeightComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
