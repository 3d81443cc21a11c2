package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveCorrectionComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class RatingCurveCorrectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveCorrectionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
