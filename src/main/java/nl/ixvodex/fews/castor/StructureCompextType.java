package nl.ixvodex.fews.castor;

/**
 * Class StructureCompextType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureCompextType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCompextType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
