package nl.ixvodex.fews.castor;

/**
 * Class SqlServerFilegroupInstallationGroup.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SqlServerFilegroupInstallationGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlServerFilegroupInstallationGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
