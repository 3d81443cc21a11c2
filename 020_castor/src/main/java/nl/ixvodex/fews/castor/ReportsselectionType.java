package nl.ixvodex.fews.castor;

/**
 * Class ReportsselectionType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ReportsselectionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsselectionType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
