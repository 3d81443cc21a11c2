package nl.ixvodex.fews.castor;

/**
 * Class ExportButtonComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ExportButtonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportButtonComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
