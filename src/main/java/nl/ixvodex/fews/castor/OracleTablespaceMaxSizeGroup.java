package nl.ixvodex.fews.castor;

/**
 * Class OracleTablespaceMaxSizeGroup.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class OracleTablespaceMaxSizeGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public OracleTablespaceMaxSizeGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
