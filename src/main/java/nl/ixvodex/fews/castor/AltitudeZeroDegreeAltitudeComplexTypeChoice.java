package nl.ixvodex.fews.castor;

/**
 * Class AltitudeZeroDegreeAltitudeComplexTypeChoice.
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
    } //-- nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


}
