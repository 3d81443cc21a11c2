/*
 * Describes to Castor how ArchiveDatabaseActivityComplexType maps to XML in the fews namespace.
 * The constructor registers one field descriptor per property, each with a handler built from the
 * type's getter and setter method references and a FieldValidator for occurrence checks. The
 * content is a choice between the MigrateArchiveDatabaseGroup group and a finalizeMigration
 * boolean element. Castor reads these descriptors when marshalling, unmarshalling and validating
 * the type, and the descriptor itself serves as the type's validator.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class ArchiveDatabaseActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ArchiveDatabaseActivityComplexType";
    private XMLFieldDescriptor identity;

    public ArchiveDatabaseActivityComplexTypeDescriptor() {
        super();

        // Marks the content model as a choice, so the two fields registered below are alternatives
        // rather than a fixed sequence.
        this.setCompositorAsChoice();

        XMLFieldDescriptorImpl fieldDescriptor;

        fieldDescriptor = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup.class, "_migrateArchiveDatabaseGroup", "-error-if-this-is-used-", NodeType.Element);
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveDatabaseActivityComplexType::getMigrateArchiveDatabaseGroup, ArchiveDatabaseActivityComplexType::setMigrateArchiveDatabaseGroup, nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup::new));
        // The container flag makes the group's elements appear inline in this type's content
        // rather than under an element of this field's name. The handler's factory creates a new
        // group when unmarshalling needs one.
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroupDescriptor());
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        
        // -- _finalizeMigration
        fieldDescriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_finalizeMigration", "finalizeMigration", NodeType.Element);
        // The has-method reference lets the handler tell whether the primitive boolean was ever
        // set, since it cannot hold null.
        fieldDescriptor.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(ArchiveDatabaseActivityComplexType::getFinalizeMigration, ArchiveDatabaseActivityComplexType::hasFinalizeMigration, ArchiveDatabaseActivityComplexType::setFinalizeMigration));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // BooleanValidator checks the element's value as an XML boolean.
        fieldValidator.setValidator(new BooleanValidator());
        fieldDescriptor.setValidator(fieldValidator);
        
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
        return nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, because XMLClassDescriptorImpl validates an instance against
     * the field validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
