package nl.ixvodex.fews.castor;

/**
 * Class Columndata.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class Columndata implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public Columndata() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
