package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice2.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EsriShapeLayerComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
