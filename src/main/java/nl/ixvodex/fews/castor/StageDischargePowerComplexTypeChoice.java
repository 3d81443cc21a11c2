package nl.ixvodex.fews.castor;

/**
 * Class StageDischargePowerComplexTypeChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StageDischargePowerComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargePowerComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
