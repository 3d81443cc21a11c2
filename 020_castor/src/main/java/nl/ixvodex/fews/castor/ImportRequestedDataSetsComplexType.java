package nl.ixvodex.fews.castor;

/**
 * Class ImportRequestedDataSetsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ImportRequestedDataSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportRequestedDataSetsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
