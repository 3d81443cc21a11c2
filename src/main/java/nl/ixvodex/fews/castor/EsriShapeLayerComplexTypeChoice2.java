/*
 * Empty serializable holder: it declares no fields and no methods besides the no-argument
 * constructor, so every instance carries no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeChoice2.
 */
public class EsriShapeLayerComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeChoice2() {
        // Only the Object constructor runs, because there is no field to initialize.
        super();
    } //-- nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/


}
