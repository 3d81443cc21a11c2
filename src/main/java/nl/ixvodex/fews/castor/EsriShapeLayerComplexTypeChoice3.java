/*
 * Empty serializable holder: it declares no fields and no methods besides the no-argument
 * constructor, so every instance carries no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice3.
 */
public class EsriShapeLayerComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeChoice3() {
        // Only the Object constructor runs, because there is no field to initialize.
        super();
    } //-- nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/


}
