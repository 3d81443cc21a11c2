package nl.ixvodex.fews.castor;

/**
 * Class SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
