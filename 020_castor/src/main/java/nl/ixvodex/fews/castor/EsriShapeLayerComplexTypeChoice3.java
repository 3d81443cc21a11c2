package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice3.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EsriShapeLayerComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeChoice3() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
