package nl.ixvodex.fews.castor;

/**
 * Class ReportsDeclarationsComplexTypeChoice2.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ReportsDeclarationsComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
