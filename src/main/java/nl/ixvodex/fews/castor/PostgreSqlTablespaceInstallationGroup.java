package nl.ixvodex.fews.castor;

/**
 * Class PostgreSqlTablespaceInstallationGroup.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class PostgreSqlTablespaceInstallationGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public PostgreSqlTablespaceInstallationGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
