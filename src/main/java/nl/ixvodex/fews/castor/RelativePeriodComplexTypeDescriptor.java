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
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class RelativePeriodComplexTypeDescriptor.

 */
@SuppressWarnings({"UnusedDeclaration"}) public class RelativePeriodComplexTypeDescriptor extends XMLClassDescriptorImpl {

    // Nothing in the class assigns this, so getNameSpacePrefix returns null.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "RelativePeriodComplexType";
    // Never assigned, so getIdentity returns null and the type has no identity field.
    private XMLFieldDescriptor identity;

    public RelativePeriodComplexTypeDescriptor() {
        // Declares the content model a sequence rather than a choice or an unordered group.
        setCompositorAsSequence();
        org.exolab.castor.xml.NodeType   nodeType       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  descriptor     = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator  = null;

        // "_start" names the Java field and "start" the XML attribute; the value type, String, is
        // marked immutable.
        final XMLFieldDescriptorImpl stringDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_start", "start", NodeType.Attribute);
        stringDesc.setImmutable(true);
        stringDesc.setHandler(
            new XmlFieldGetterSetter(RelativePeriodComplexType::getStart, RelativePeriodComplexType::setStart));
        // Together with minOccurs(1) below, this makes start mandatory: a bean whose start is null
        // fails validate, and isValid then returns false.
        stringDesc.setRequired(true);
        addFieldDescriptor(stringDesc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator stringValidator = null;
        stringValidator = new StringValidator();
        // "preserve" keeps the attribute text as read, so a value such as " -1 " keeps its spaces
        // rather than being trimmed or collapsed before it is checked.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl stringDesc1 = new XMLFieldDescriptorImpl(java.lang.String.class, "_end", "end", NodeType.Attribute);
        stringDesc1.setImmutable(true);
        stringDesc1.setHandler(
            new XmlFieldGetterSetter(RelativePeriodComplexType::getEnd, RelativePeriodComplexType::setEnd));
        // end gets the same required flag and minOccurs(1) as start, so both ends of the period
        // must be present.
        stringDesc1.setRequired(true);
        addFieldDescriptor(stringDesc1);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc1.setValidator(fieldValidator);

        // Unlike start, end and unit, this flag gets no setRequired and its FieldValidator no
        // minOccurs, so a missing startOverrulable attribute passes validation.
        final XMLFieldDescriptorImpl stringDesc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_startOverrulable", "startOverrulable", NodeType.Attribute);
        stringDesc2.setImmutable(true);
        stringDesc2.setHandler(
        new XmlFieldGetterSetter(RelativePeriodComplexType::getStartOverrulable, RelativePeriodComplexType::setStartOverrulable));
        addFieldDescriptor(stringDesc2);

        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc2.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl stringDesc3 = new XMLFieldDescriptorImpl(java.lang.String.class, "_endOverrulable", "endOverrulable", NodeType.Attribute);
        stringDesc3.setImmutable(true);
        stringDesc3.setHandler(
        new XmlFieldGetterSetter(RelativePeriodComplexType::getEndOverrulable, RelativePeriodComplexType::setEndOverrulable));
        addFieldDescriptor(stringDesc3);

        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc3.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl stringDesc4 = new XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", NodeType.Attribute);
        stringDesc4.setImmutable(true);
        stringDesc4.setHandler(
            new XmlFieldGetterSetter(RelativePeriodComplexType::getUnit, RelativePeriodComplexType::setUnit));
        // unit is the third and last required attribute; the bean's default constructor leaves it
        // null, so it must be set before validate succeeds.
        stringDesc4.setRequired(true);
        addFieldDescriptor(stringDesc4);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc4.setValidator(fieldValidator);

        // description is a child element rather than an attribute, qualified with the type's own
        // namespace and single-valued; it is optional because neither a required flag nor
        // minOccurs is set.
        final XMLFieldDescriptorImpl stringDesc5 = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        stringDesc5.setImmutable(true);
        stringDesc5.setHandler(new XmlFieldGetterSetter(RelativePeriodComplexType::getDescription, RelativePeriodComplexType::setDescription));
        stringDesc5.setNameSpaceURI("http://www.ixvodex.nl/fews");
        stringDesc5.setMultivalued(false);
        addFieldDescriptor(stringDesc5);

        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc5.setValidator(fieldValidator);
    }

    // No access mode is declared for this type.
    public AccessMode getAccessMode() {
        return null;
    }
    // Returning null declares no parent descriptor, so the type inherits no mapped fields.
    public ClassDescriptor getExtends() {
        return null;
    }
    public FieldDescriptor getIdentity() {
        return identity;
    }
    // Links this descriptor to the bean class whose getters and setters the field handlers above
    // call.
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RelativePeriodComplexType.class;
    }
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    public String getNameSpaceURI() {
        return nsURI;
    }
    // The descriptor is its own TypeValidator, so validating a RelativePeriodComplexType runs the
    // field validators registered in the constructor.
    public TypeValidator getValidator() {
        return this;
    }
    public String getXMLName() {
        return xmlName;
    }
}
