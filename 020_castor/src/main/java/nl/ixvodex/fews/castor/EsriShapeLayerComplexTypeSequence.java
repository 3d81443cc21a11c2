package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeSequence.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EsriShapeLayerComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
