/*
 * Holds up to three installation group objects, one per database kind, each with its own plain
 * getter and setter. The setters do not touch each other's fields, so any mix of the three may be
 * set, including none or all. Each field starts as null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MasterControllerDatabaseServerInstallConfigComplexTypeChoice.
 * 
 * Bound through MasterControllerDatabaseServerInstallConfigComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class MasterControllerDatabaseServerInstallConfigComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _oracleTablespaceInstallationGroup.
     */
    private OracleTablespaceInstallationGroup _oracleTablespaceInstallationGroup;

    /**
     * Field _postgreSqlTablespaceInstallationGroup.
     */
    private PostgreSqlTablespaceInstallationGroup _postgreSqlTablespaceInstallationGroup;

    /**
     * Field _sqlServerFilegroupInstallationGroup.
     */
    private SqlServerFilegroupInstallationGroup _sqlServerFilegroupInstallationGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public MasterControllerDatabaseServerInstallConfigComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public OracleTablespaceInstallationGroup getOracleTablespaceInstallationGroup() {
        // Returns null until the setter is called, or after it is called with null.
        return this._oracleTablespaceInstallationGroup;
    }

    public PostgreSqlTablespaceInstallationGroup getPostgreSqlTablespaceInstallationGroup() {
        return this._postgreSqlTablespaceInstallationGroup;
    }

    public SqlServerFilegroupInstallationGroup getSqlServerFilegroupInstallationGroup() {
        return this._sqlServerFilegroupInstallationGroup;
    }

    public void setOracleTablespaceInstallationGroup(final OracleTablespaceInstallationGroup oracleTablespaceInstallationGroup) {
        // Setting this group leaves the PostgreSQL and SQL Server fields as they were. To keep a
        // single group, set the others to null.
        this._oracleTablespaceInstallationGroup = oracleTablespaceInstallationGroup;
    }

    public void setPostgreSqlTablespaceInstallationGroup(final PostgreSqlTablespaceInstallationGroup postgreSqlTablespaceInstallationGroup) {
        this._postgreSqlTablespaceInstallationGroup = postgreSqlTablespaceInstallationGroup;
    }

    public void setSqlServerFilegroupInstallationGroup(final SqlServerFilegroupInstallationGroup sqlServerFilegroupInstallationGroup) {
        // Stores the reference as given. Passing null clears only this group.
        this._sqlServerFilegroupInstallationGroup = sqlServerFilegroupInstallationGroup;
    }

}
