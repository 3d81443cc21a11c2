package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialThiessenPolygonComplexType.
 */
public class InterpolationSpatialThiessenPolygonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialThiessenPolygonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
