/*
 * Maps DatabaseAttributeComplexType to XML as an id attribute, an optional description element and
 * then one column element from the nested choice, in sequence. The id and description are strings
 * moved through getter/setter handlers. The choice is a required container that hands its four
 * alternatives to DatabaseAttributeComplexTypeChoiceDescriptor, so they appear directly in this
 * element. Validation through this descriptor checks the id length, a non-empty description when
 * one is present, and the presence of a choice object.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DatabaseAttributeComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "DatabaseAttributeComplexType";
    private XMLFieldDescriptor identity;

    public DatabaseAttributeComplexTypeDescriptor() {
        setCompositorAsSequence();
        Object extractMethod = null;
        Object createMethod = null;
        Object fieldType = null;

        // -- id

        XMLFieldDescriptorImpl idField = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(DatabaseAttributeComplexType::getId, DatabaseAttributeComplexType::setId));
        idField.setRequired(true);
        addFieldDescriptor(idField);
        final FieldValidator idFieldValidator = new FieldValidator();
        idFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator idStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Length bounds: an id of 1 to 64 characters passes, while an empty id or one of 65
        // characters fails validation.
        idStringValidator.setMinLength(1);
        idStringValidator.setMaxLength(64);
        idStringValidator.setWhiteSpace("preserve");
        idFieldValidator.setValidator(idStringValidator);
        idField.setValidator(idFieldValidator);

        // -- description

        XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(String.class, "_description",
                "description", NodeType.Element);
        descriptionField.setImmutable(true);
        descriptionField
                .setHandler(new XmlFieldGetterSetter(DatabaseAttributeComplexType::getDescription, DatabaseAttributeComplexType::setDescription));
        descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptionField.setMultivalued(false);
        addFieldDescriptor(descriptionField);
        // No setMinOccurs here, so description may be absent, but if it is present it must have at
        // least one character.
        final FieldValidator descriptionFieldValidator = new FieldValidator();
        org.exolab.castor.xml.validators.StringValidator descriptionStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        descriptionStringValidator.setMinLength(1);
        descriptionStringValidator.setWhiteSpace("preserve");
        descriptionFieldValidator.setValidator(descriptionStringValidator);
        descriptionField.setValidator(descriptionFieldValidator);

        // -- databaseAttributeComplexTypeChoice

        XMLFieldDescriptorImpl choiceField = new XMLFieldDescriptorImpl(DatabaseAttributeComplexTypeChoice.class,
                "_databaseAttributeComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // Unlike the plain string fields, this handler also receives the choice class's
        // constructor reference along with the getter and setter.
        choiceField.setHandler(new XmlFieldGetterSetterNewInstance(DatabaseAttributeComplexType::getDatabaseAttributeComplexTypeChoice,
                DatabaseAttributeComplexType::setDatabaseAttributeComplexTypeChoice, DatabaseAttributeComplexTypeChoice::new));
        choiceField.setContainer(true);
        // The nested descriptor carries the four column fields and the rule that only one of them
        // is set.
        choiceField.setClassDescriptor(new DatabaseAttributeComplexTypeChoiceDescriptor());
        choiceField.setRequired(true);
        choiceField.setMultivalued(false);
        addFieldDescriptor(choiceField);
        final FieldValidator choiceFieldValidator = new FieldValidator();
        // A null choice object fails validation, while the nested descriptor checks which single
        // column it holds.
        choiceFieldValidator.setMinOccurs(1);
        choiceField.setValidator(choiceFieldValidator);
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
        // Ties this descriptor to DatabaseAttributeComplexType, the class whose accessors the
        // handlers above read and write.
        return DatabaseAttributeComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
