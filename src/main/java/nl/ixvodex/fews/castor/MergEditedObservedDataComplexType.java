package nl.ixvodex.fews.castor;

/**
 * Class MergEditedObservedDataComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class MergEditedObservedDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public MergEditedObservedDataComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
