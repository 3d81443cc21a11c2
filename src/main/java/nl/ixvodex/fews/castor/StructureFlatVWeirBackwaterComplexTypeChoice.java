package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirBackwaterComplexTypeChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StructureFlatVWeirBackwaterComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureFlatVWeirBackwaterComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
