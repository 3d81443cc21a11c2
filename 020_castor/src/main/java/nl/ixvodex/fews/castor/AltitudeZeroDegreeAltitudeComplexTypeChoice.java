package nl.ixvodex.fews.castor;

/**
 * Class AltitudeZeroDegreeAltitudeComplexTypeChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class AltitudeZeroDegreeAltitudeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeZeroDegreeAltitudeComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
