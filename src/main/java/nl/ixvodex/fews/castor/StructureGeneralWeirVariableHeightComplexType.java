package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureGeneralWeirVariableHeightComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirVariableHeightComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
