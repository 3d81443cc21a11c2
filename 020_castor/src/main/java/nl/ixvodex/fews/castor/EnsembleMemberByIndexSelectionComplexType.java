package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberByIndexSelectionComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EnsembleMemberByIndexSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleMemberByIndexSelectionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
