/*
 * Describes DatabaseAttributeComplexTypeChoice for Castor as a choice between four string elements
 * in the fews namespace: textColumn, numberColumn, booleanColumn and dateTimeColumn.
 * DatabaseAttributeComplexTypeDescriptor nests it as a container field, so the chosen element sits
 * directly inside the database attribute element and this descriptor has no XML name. All four
 * fields are built the same way. Each has a getter/setter handler over the choice class, a
 * required flag, a minimum of one occurrence, and a string validator that demands at least one
 * character with whitespace preserved.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DatabaseAttributeComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * No element name: the fields are written through the container field of
     * DatabaseAttributeComplexTypeDescriptor.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public DatabaseAttributeComplexTypeChoiceDescriptor() {
        // Choice compositor: at most one of the four column fields may hold a value in a valid
        // instance.
        setCompositorAsChoice();
        Object extractMethod = null;
        Object createMethod = null;
        Object fieldType = null;

        // -- textColumn

        XMLFieldDescriptorImpl textColumnField = new XMLFieldDescriptorImpl(String.class, "_textColumn", "textColumn",
                NodeType.Element);
        textColumnField.setImmutable(true);
        textColumnField
                .setHandler(new XmlFieldGetterSetter(DatabaseAttributeComplexTypeChoice::getTextColumn, DatabaseAttributeComplexTypeChoice::setTextColumn));
        textColumnField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        textColumnField.setRequired(true);
        textColumnField.setMultivalued(false);
        addFieldDescriptor(textColumnField);
        final FieldValidator textColumnFieldValidator = new FieldValidator();
        textColumnFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator textColumnStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // A minimum length of 1 rejects an empty column name. For example,
        // <textColumn></textColumn> fails while <textColumn>a</textColumn> passes. No maximum
        // length is set.
        textColumnStringValidator.setMinLength(1);
        // With preserve, the text is checked as written, so a value made only of spaces still has
        // a length of at least one and passes.
        textColumnStringValidator.setWhiteSpace("preserve");
        textColumnFieldValidator.setValidator(textColumnStringValidator);
        textColumnField.setValidator(textColumnFieldValidator);

        // -- numberColumn

        XMLFieldDescriptorImpl numberColumnField = new XMLFieldDescriptorImpl(String.class, "_numberColumn",
                "numberColumn", NodeType.Element);
        // numberColumn repeats the textColumn setup, and only the element name, field name and
        // accessor pair differ.
        numberColumnField.setImmutable(true);
        numberColumnField.setHandler(
                new XmlFieldGetterSetter(DatabaseAttributeComplexTypeChoice::getNumberColumn, DatabaseAttributeComplexTypeChoice::setNumberColumn));
        numberColumnField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        numberColumnField.setRequired(true);
        numberColumnField.setMultivalued(false);
        addFieldDescriptor(numberColumnField);
        final FieldValidator numberColumnFieldValidator = new FieldValidator();
        numberColumnFieldValidator.setMinOccurs(1);
        // The value is still held as a String, and nothing in this descriptor parses the text as a
        // number, so only the length check applies.
        org.exolab.castor.xml.validators.StringValidator numberColumnStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        numberColumnStringValidator.setMinLength(1);
        numberColumnStringValidator.setWhiteSpace("preserve");
        numberColumnFieldValidator.setValidator(numberColumnStringValidator);
        numberColumnField.setValidator(numberColumnFieldValidator);

        // -- booleanColumn

        XMLFieldDescriptorImpl booleanColumnField = new XMLFieldDescriptorImpl(String.class, "_booleanColumn",
                "booleanColumn", NodeType.Element);
        // booleanColumn uses the same setup as the other columns.
        booleanColumnField.setImmutable(true);
        booleanColumnField.setHandler(
                new XmlFieldGetterSetter(DatabaseAttributeComplexTypeChoice::getBooleanColumn, DatabaseAttributeComplexTypeChoice::setBooleanColumn));
        booleanColumnField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        booleanColumnField.setRequired(true);
        booleanColumnField.setMultivalued(false);
        addFieldDescriptor(booleanColumnField);
        final FieldValidator booleanColumnFieldValidator = new FieldValidator();
        booleanColumnFieldValidator.setMinOccurs(1);
        // Again a String field: the descriptor applies no boolean parsing, only the length check.
        org.exolab.castor.xml.validators.StringValidator booleanColumnStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        booleanColumnStringValidator.setMinLength(1);
        booleanColumnStringValidator.setWhiteSpace("preserve");
        booleanColumnFieldValidator.setValidator(booleanColumnStringValidator);
        booleanColumnField.setValidator(booleanColumnFieldValidator);

        // -- dateTimeColumn

        XMLFieldDescriptorImpl dateTimeColumnField = new XMLFieldDescriptorImpl(String.class, "_dateTimeColumn",
                "dateTimeColumn", NodeType.Element);
        // dateTimeColumn uses the same setup as the other columns.
        dateTimeColumnField.setImmutable(true);
        dateTimeColumnField.setHandler(
                new XmlFieldGetterSetter(DatabaseAttributeComplexTypeChoice::getDateTimeColumn, DatabaseAttributeComplexTypeChoice::setDateTimeColumn));
        dateTimeColumnField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dateTimeColumnField.setRequired(true);
        dateTimeColumnField.setMultivalued(false);
        addFieldDescriptor(dateTimeColumnField);
        final FieldValidator dateTimeColumnFieldValidator = new FieldValidator();
        dateTimeColumnFieldValidator.setMinOccurs(1);
        // The text is not checked as a date-time here, only for a length of at least one
        // character.
        org.exolab.castor.xml.validators.StringValidator dateTimeColumnStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        dateTimeColumnStringValidator.setMinLength(1);
        dateTimeColumnStringValidator.setWhiteSpace("preserve");
        dateTimeColumnFieldValidator.setValidator(dateTimeColumnStringValidator);
        dateTimeColumnField.setValidator(dateTimeColumnFieldValidator);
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
        return DatabaseAttributeComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Validating an instance checks the choice rule and, through the field validators above,
        // the length of whichever column is set.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
