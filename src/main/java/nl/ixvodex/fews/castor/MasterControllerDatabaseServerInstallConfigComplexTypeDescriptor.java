/*
 * Describes for Castor how MasterControllerDatabaseServerInstallConfigComplexType maps to XML
 * under the type name of the same name. Its content is a sequence: required attributes id and
 * databaseIntId, a required databaseServer element, then a required choice container. The choice
 * container carries its own descriptor from the first file, and that descriptor adds the
 * database-specific group. Each field has a validator that sets its occurrence count and, for the
 * attributes, a length or numeric range checked by validate().
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class MasterControllerDatabaseServerInstallConfigComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Name reported by getXMLName, used by Castor for this type.
     */
    private String xmlName = "MasterControllerDatabaseServerInstallConfigComplexType";

    /**
     * Never assigned here, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;
    public MasterControllerDatabaseServerInstallConfigComplexTypeDescriptor() {
        // Sequence: the elements below are expected in the order they are added, so databaseServer
        // must come before the database-specific group.
        this.setCompositorAsSequence();
        FieldValidator fieldValidator;
        final StringValidator stringValidator;
        final IntegerValidator intValidator;



        XMLFieldDescriptorImpl idDesc;
        XMLFieldDescriptorImpl databaseIntIdDesc;
        XMLFieldDescriptorImpl databaseServerDesc;
        XMLFieldDescriptorImpl masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc;
        // XML name given to the choice container; as a container it writes no element of this
        // name, and its members appear directly in this element.
        final String err = "-error-if-this-is-used-";

        // Maps the Java field _id to the attribute id.
        idDesc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        // Immutable, so Castor treats the String as a value set whole through setId.
        idDesc.setImmutable(true);
        idDesc.setHandler(new XmlFieldGetterSetter(MasterControllerDatabaseServerInstallConfigComplexType::getId, MasterControllerDatabaseServerInstallConfigComplexType::setId));
        idDesc.setRequired(true);
        addFieldDescriptor(idDesc);

        //-- validation code for: idDesc
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // Checks the id length, so an id of 1 to 64 characters passes and an empty string or one
        // of 65 characters fails validate().
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        // With preserve, whitespace is kept as written, so leading or trailing spaces count toward
        // the 64-character limit.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        idDesc.setValidator(fieldValidator);

        // databaseIntId is a primitive int attribute and so can never be null.
        databaseIntIdDesc = new XMLFieldDescriptorImpl(int.class, "_databaseIntId", "databaseIntId", NodeType.Attribute);
        // Because an int cannot show absence, this handler also takes the hasDatabaseIntId check
        // so Castor can tell an unset value from a real 0.
        databaseIntIdDesc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(MasterControllerDatabaseServerInstallConfigComplexType::getDatabaseIntId, MasterControllerDatabaseServerInstallConfigComplexType::hasDatabaseIntId, MasterControllerDatabaseServerInstallConfigComplexType::setDatabaseIntId));
        databaseIntIdDesc.setRequired(true);
        addFieldDescriptor(databaseIntIdDesc);

        //-- validation code for: databaseIntIdDesc
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // Both bounds are inclusive: 0 and 96 pass, while -1 or 97 fail validation.
        intValidator = new IntegerValidator();
        intValidator.setMinInclusive(0);
        intValidator.setMaxInclusive(96);
        fieldValidator.setValidator(intValidator);
        databaseIntIdDesc.setValidator(fieldValidator);
        // databaseServer is an element holding a DatabaseServerConnectionConfigComplexType; the
        // constructor reference lets Castor create one while unmarshalling.
        databaseServerDesc = new XMLFieldDescriptorImpl(DatabaseServerConnectionConfigComplexType.class, "_databaseServer", "databaseServer", NodeType.Element);
        databaseServerDesc.setHandler(new XmlFieldGetterSetterNewInstance(MasterControllerDatabaseServerInstallConfigComplexType::getDatabaseServer, MasterControllerDatabaseServerInstallConfigComplexType::setDatabaseServer, DatabaseServerConnectionConfigComplexType::new));
        // Puts the element in the same namespace as the type itself.
        databaseServerDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        databaseServerDesc.setRequired(true);
        databaseServerDesc.setMultivalued(false);
        addFieldDescriptor(databaseServerDesc);

        //-- validation code for: databaseServerDesc
        fieldValidator = new FieldValidator();
        // At least one databaseServer element is required, and setMultivalued(false) allows no
        // more than one.
        fieldValidator.setMinOccurs(1);
        databaseServerDesc.setValidator(fieldValidator);

        // The choice object picks one of the Oracle, PostgreSQL or SQL Server groups.
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc = new XMLFieldDescriptorImpl(MasterControllerDatabaseServerInstallConfigComplexTypeChoice.class, "_masterControllerDatabaseServerInstallConfigComplexTypeChoice", err, NodeType.Element);
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setHandler(new XmlFieldGetterSetterNewInstance(MasterControllerDatabaseServerInstallConfigComplexType::getMasterControllerDatabaseServerInstallConfigComplexTypeChoice, MasterControllerDatabaseServerInstallConfigComplexType::setMasterControllerDatabaseServerInstallConfigComplexTypeChoice, MasterControllerDatabaseServerInstallConfigComplexTypeChoice::new));
        // Container: the chosen group's contents appear directly after databaseServer, with no
        // wrapper element.
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setContainer(true);
        // Hands over the choice descriptor, which holds the three alternatives and the choice
        // rule.
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setClassDescriptor(new MasterControllerDatabaseServerInstallConfigComplexTypeChoiceDescriptor());
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setRequired(true);
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setMultivalued(false);
        addFieldDescriptor(masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc);

        //-- validation code for: masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc
        fieldValidator = new FieldValidator();
        // One choice branch is required, so a configuration with no database group fails
        // validation.
        fieldValidator.setMinOccurs(1);
        masterControllerDatabaseServerInstallConfigComplexTypeChoiceDesc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return MasterControllerDatabaseServerInstallConfigComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor validates instances itself, using the field validators set in the
     * constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
