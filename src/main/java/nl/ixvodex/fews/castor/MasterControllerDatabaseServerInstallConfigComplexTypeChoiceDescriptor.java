/*
 * Describes for Castor how the choice part of the master controller database install configuration
 * maps to XML. The constructor registers three container fields: an Oracle tablespace group, a
 * PostgreSQL tablespace group and a SQL Server filegroup group. Each field gets a handler that
 * reads, writes and creates its value on a
 * MasterControllerDatabaseServerInstallConfigComplexTypeChoice object. The choice compositor means
 * only one of the three fields is expected to be present. The descriptor in the second file plugs
 * this class in as the class descriptor of its choice field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class MasterControllerDatabaseServerInstallConfigComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI; it is the same namespace the parent descriptor uses
     * for its databaseServer element.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * No value is ever assigned here, so getXMLName returns null; this type has no element of its
     * own and is reached only through a container field.
     */
    private String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private XMLFieldDescriptor identity;

    public MasterControllerDatabaseServerInstallConfigComplexTypeChoiceDescriptor() {
        // Marks the fields registered below as alternatives, so validation expects only one of
        // them to be set on an instance.
        this.setCompositorAsChoice();
        FieldValidator fieldValidator;


        // Passed as the XML name of all three fields. They are containers, so their members are
        // read and written inside the parent element rather than under an element with this name.
        final String err = "-error-if-this-is-used-";
        final XMLFieldDescriptorImpl oracleTablespaceInstallationGroupDesc = new XMLFieldDescriptorImpl(OracleTablespaceInstallationGroup.class, "_oracleTablespaceInstallationGroup", err, NodeType.Element);
        // The handler ties the field to the choice object's getter and setter. The constructor
        // reference lets Castor create a fresh group instance when it unmarshals the field.
        oracleTablespaceInstallationGroupDesc.setHandler(new XmlFieldGetterSetterNewInstance(MasterControllerDatabaseServerInstallConfigComplexTypeChoice::getOracleTablespaceInstallationGroup, MasterControllerDatabaseServerInstallConfigComplexTypeChoice::setOracleTablespaceInstallationGroup, OracleTablespaceInstallationGroup::new));
        // Container: the group's own elements sit directly in the enclosing element, with no
        // wrapper element for the group.
        oracleTablespaceInstallationGroupDesc.setContainer(true);
        // Gives Castor the descriptor for the group's own contents, so it does not need to find
        // one by introspection.
        oracleTablespaceInstallationGroupDesc.setClassDescriptor(new OracleTablespaceInstallationGroupDescriptor());
        // Required is set on each alternative, but the choice compositor still expects only one of
        // them to be present.
        oracleTablespaceInstallationGroupDesc.setRequired(true);
        oracleTablespaceInstallationGroupDesc.setMultivalued(false);
        addFieldDescriptor(oracleTablespaceInstallationGroupDesc);

        //-- validation code for: oracleTablespaceInstallationGroupDesc
        fieldValidator = new FieldValidator();
        // minOccurs 1 applies to this alternative only when it is the chosen branch.
        fieldValidator.setMinOccurs(1);
        oracleTablespaceInstallationGroupDesc.setValidator(fieldValidator);
        // Same setup as the Oracle field, with the PostgreSQL group's accessors and descriptor.
        final XMLFieldDescriptorImpl postgreSqlTablespaceInstallationGroupDesc = new XMLFieldDescriptorImpl(PostgreSqlTablespaceInstallationGroup.class, "_postgreSqlTablespaceInstallationGroup", err, NodeType.Element);
        postgreSqlTablespaceInstallationGroupDesc.setHandler(new XmlFieldGetterSetterNewInstance(MasterControllerDatabaseServerInstallConfigComplexTypeChoice::getPostgreSqlTablespaceInstallationGroup, MasterControllerDatabaseServerInstallConfigComplexTypeChoice::setPostgreSqlTablespaceInstallationGroup, PostgreSqlTablespaceInstallationGroup::new));
        postgreSqlTablespaceInstallationGroupDesc.setContainer(true);
        postgreSqlTablespaceInstallationGroupDesc.setClassDescriptor(new PostgreSqlTablespaceInstallationGroupDescriptor());
        postgreSqlTablespaceInstallationGroupDesc.setRequired(true);
        postgreSqlTablespaceInstallationGroupDesc.setMultivalued(false);
        addFieldDescriptor(postgreSqlTablespaceInstallationGroupDesc);

        //-- validation code for: postgreSqlTablespaceInstallationGroupDesc
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        postgreSqlTablespaceInstallationGroupDesc.setValidator(fieldValidator);
        // Same setup again for SQL Server. The local variable is spelled FileGroup, but the class,
        // the field name and the accessors all use Filegroup.
        final XMLFieldDescriptorImpl sqlServerFileGroupInstallationGroupDesc = new XMLFieldDescriptorImpl(SqlServerFilegroupInstallationGroup.class, "_sqlServerFilegroupInstallationGroup", err, NodeType.Element);
        sqlServerFileGroupInstallationGroupDesc.setHandler(new XmlFieldGetterSetterNewInstance(MasterControllerDatabaseServerInstallConfigComplexTypeChoice::getSqlServerFilegroupInstallationGroup, MasterControllerDatabaseServerInstallConfigComplexTypeChoice::setSqlServerFilegroupInstallationGroup, SqlServerFilegroupInstallationGroup::new));
        sqlServerFileGroupInstallationGroupDesc.setContainer(true);
        sqlServerFileGroupInstallationGroupDesc.setClassDescriptor(new SqlServerFilegroupInstallationGroupDescriptor());
        sqlServerFileGroupInstallationGroupDesc.setRequired(true);
        sqlServerFileGroupInstallationGroupDesc.setMultivalued(false);
        addFieldDescriptor(sqlServerFileGroupInstallationGroupDesc);

        //-- validation code for: sqlServerFileGroupInstallationGroupDesc
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        sqlServerFileGroupInstallationGroupDesc.setValidator(fieldValidator);
    }

    /**
     * Null means no specific access mode is declared for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null: this descriptor inherits field descriptions from no other class descriptor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The Java class whose instances the field handlers above read and write.
     */
    public Class getJavaClass() {
        return MasterControllerDatabaseServerInstallConfigComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own type validator, so validation checks the field validators and the
     * choice rule registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
