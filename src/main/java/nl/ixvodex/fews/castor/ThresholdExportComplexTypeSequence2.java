package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportComplexTypeSequence2.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ThresholdExportComplexTypeSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportComplexTypeSequence2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
