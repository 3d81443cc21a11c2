/*
 * Empty serializable holder: it declares no fields and no methods besides the no-argument
 * constructor, so every instance carries no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeSequence.
 */
public class EsriShapeLayerComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexTypeSequence() {
        // Only the Object constructor runs, because there is no field to initialize.
        super();
    } //-- nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/


}
