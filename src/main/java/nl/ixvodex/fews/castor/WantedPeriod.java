package nl.ixvodex.fews.castor;

/**
 * Class WantedPeriod.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WantedPeriod implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WantedPeriod() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
