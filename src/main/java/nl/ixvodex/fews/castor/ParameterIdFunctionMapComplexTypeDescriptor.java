/*
 * Describes to the Castor XML framework how a ParameterIdFunctionMapComplexType object maps to and
 * from XML. The constructor registers eleven string attributes in a fixed order. Each attribute is
 * read and written through the bean's own getter and setter, and each has its own validator. Five
 * internal qualifier attributes allow 1 to 64 characters. Six external function attributes need at
 * least one character and have no upper limit, and only externalParameterFunction is required. The
 * remaining getters report the namespace, the XML name and the Java class, which is how Castor
 * finds this descriptor when it marshals or unmarshals that type.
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
import org.exolab.castor.xml.validators.StringValidator;

/**
 * The class descriptor for ParameterIdFunctionMapComplexType. It holds no per-instance data beyond
 * the fields below, so one instance can describe every object of that type.
 */
public class ParameterIdFunctionMapComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * The namespace URI reported to Castor by getNameSpaceURI. Elements of this type are matched
     * against it when reading and are written with it.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * The XML type name returned by getXMLName. It must match the complex type name that the
     * documents use.
     */
    private String xmlName = "ParameterIdFunctionMapComplexType";
    /**
     * Returned by getIdentity. The constructor below never assigns it, so no attribute is reported
     * as an identity field.
     */
    private XMLFieldDescriptor identity;

    /**
     * Builds and registers all attribute descriptors, so Castor sees the complete field list as
     * soon as the descriptor exists. Each block follows the same steps: create the descriptor,
     * mark it immutable, attach the getter/setter handler, register it, then attach a string
     * validator.
     */
    public ParameterIdFunctionMapComplexTypeDescriptor() {
        super();
        Object handler = null;
        Object descriptor = null;
        Object validator = null;
        // The second argument is the Java-side field name and the third is the attribute name used
        // in the XML. NodeType.Attribute makes Castor write the value as an XML attribute rather
        // than a child element.
        XMLFieldDescriptorImpl internalQualifierDescriptor = new XMLFieldDescriptorImpl(String.class, "_internalQualifier", "internalQualifier", NodeType.Attribute);
        // String values cannot be changed in place, so the field type is flagged as immutable.
        internalQualifierDescriptor.setImmutable(true);
        // Castor reads and writes the value only through these two method references and never
        // touches the field directly. Renaming either bean method breaks this line at compile
        // time.
        internalQualifierDescriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getInternalQualifier, ParameterIdFunctionMapComplexType::setInternalQualifier));
        // Registration happens before the validator is attached. The descriptor object is shared,
        // so the validator set a few lines below still applies to it.
        addFieldDescriptor(internalQualifierDescriptor);
        // This attribute is not required and has no minimum occurrence, so a missing
        // internalQualifier passes validation. A value that is present is still checked by the
        // string validator.
        FieldValidator internalQualifierFieldValidator = new FieldValidator();
        StringValidator internalQualifierStringValidator = new StringValidator();
        // With a minimum of 1 and a maximum of 64, an empty string fails, a 64-character value
        // passes and a 65-character value fails.
        internalQualifierStringValidator.setMinLength(1);
        internalQualifierStringValidator.setMaxLength(64);
        // Whitespace is preserved, so surrounding spaces are not stripped before the length check.
        // For example, " a " counts as 3 characters.
        internalQualifierStringValidator.setWhiteSpace("preserve");
        internalQualifierFieldValidator.setValidator(internalQualifierStringValidator);
        internalQualifierDescriptor.setValidator(internalQualifierFieldValidator);
        // internalQualifier1 follows the same rules as internalQualifier: optional, 1 to 64
        // characters, whitespace preserved.
        XMLFieldDescriptorImpl internalQualifier1Descriptor = new XMLFieldDescriptorImpl(String.class, "_internalQualifier1", "internalQualifier1", NodeType.Attribute);
        internalQualifier1Descriptor.setImmutable(true);
        internalQualifier1Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getInternalQualifier1, ParameterIdFunctionMapComplexType::setInternalQualifier1));
        addFieldDescriptor(internalQualifier1Descriptor);
        FieldValidator internalQualifier1FieldValidator = new FieldValidator();
        StringValidator internalQualifier1StringValidator = new StringValidator();
        internalQualifier1StringValidator.setMinLength(1);
        internalQualifier1StringValidator.setMaxLength(64);
        internalQualifier1StringValidator.setWhiteSpace("preserve");
        internalQualifier1FieldValidator.setValidator(internalQualifier1StringValidator);
        internalQualifier1Descriptor.setValidator(internalQualifier1FieldValidator);
        // internalQualifier2 uses the same optional 1-to-64-character rules.
        XMLFieldDescriptorImpl internalQualifier2Descriptor = new XMLFieldDescriptorImpl(String.class, "_internalQualifier2", "internalQualifier2", NodeType.Attribute);
        internalQualifier2Descriptor.setImmutable(true);
        internalQualifier2Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getInternalQualifier2, ParameterIdFunctionMapComplexType::setInternalQualifier2));
        addFieldDescriptor(internalQualifier2Descriptor);
        FieldValidator internalQualifier2FieldValidator = new FieldValidator();
        StringValidator internalQualifier2StringValidator = new StringValidator();
        internalQualifier2StringValidator.setMinLength(1);
        internalQualifier2StringValidator.setMaxLength(64);
        internalQualifier2StringValidator.setWhiteSpace("preserve");
        internalQualifier2FieldValidator.setValidator(internalQualifier2StringValidator);
        internalQualifier2Descriptor.setValidator(internalQualifier2FieldValidator);
        // internalQualifier3 uses the same optional 1-to-64-character rules.
        XMLFieldDescriptorImpl internalQualifier3Descriptor = new XMLFieldDescriptorImpl(String.class, "_internalQualifier3", "internalQualifier3", NodeType.Attribute);
        internalQualifier3Descriptor.setImmutable(true);
        internalQualifier3Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getInternalQualifier3, ParameterIdFunctionMapComplexType::setInternalQualifier3));
        addFieldDescriptor(internalQualifier3Descriptor);
        FieldValidator internalQualifier3FieldValidator = new FieldValidator();
        StringValidator internalQualifier3StringValidator = new StringValidator();
        internalQualifier3StringValidator.setMinLength(1);
        internalQualifier3StringValidator.setMaxLength(64);
        internalQualifier3StringValidator.setWhiteSpace("preserve");
        internalQualifier3FieldValidator.setValidator(internalQualifier3StringValidator);
        internalQualifier3Descriptor.setValidator(internalQualifier3FieldValidator);
        // internalQualifier4 uses the same optional 1-to-64-character rules, and it is the last of
        // the internal qualifier group.
        XMLFieldDescriptorImpl internalQualifier4Descriptor = new XMLFieldDescriptorImpl(String.class, "_internalQualifier4", "internalQualifier4", NodeType.Attribute);
        internalQualifier4Descriptor.setImmutable(true);
        internalQualifier4Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getInternalQualifier4, ParameterIdFunctionMapComplexType::setInternalQualifier4));
        addFieldDescriptor(internalQualifier4Descriptor);
        FieldValidator internalQualifier4FieldValidator = new FieldValidator();
        StringValidator internalQualifier4StringValidator = new StringValidator();
        internalQualifier4StringValidator.setMinLength(1);
        internalQualifier4StringValidator.setMaxLength(64);
        internalQualifier4StringValidator.setWhiteSpace("preserve");
        internalQualifier4FieldValidator.setValidator(internalQualifier4StringValidator);
        internalQualifier4Descriptor.setValidator(internalQualifier4FieldValidator);
        // externalParameterFunction is the only attribute here that is marked required.
        XMLFieldDescriptorImpl externalParameterFunctionDescriptor = new XMLFieldDescriptorImpl(String.class, "_externalParameterFunction", "externalParameterFunction", NodeType.Attribute);
        externalParameterFunctionDescriptor.setImmutable(true);
        externalParameterFunctionDescriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalParameterFunction, ParameterIdFunctionMapComplexType::setExternalParameterFunction));
        // Marking the descriptor required makes Castor report an error when the attribute is
        // absent, instead of leaving the property null.
        externalParameterFunctionDescriptor.setRequired(true);
        addFieldDescriptor(externalParameterFunctionDescriptor);
        FieldValidator externalParameterFunctionFieldValidator = new FieldValidator();
        // A minimum occurrence of 1 is the validator's side of the same rule. Both this and
        // setRequired need to change together if the attribute ever becomes optional.
        externalParameterFunctionFieldValidator.setMinOccurs(1);
        StringValidator externalParameterFunctionStringValidator = new StringValidator();
        // No maximum length is set, so any value of one or more characters is accepted, whatever
        // its length.
        externalParameterFunctionStringValidator.setMinLength(1);
        externalParameterFunctionStringValidator.setWhiteSpace("preserve");
        externalParameterFunctionFieldValidator.setValidator(externalParameterFunctionStringValidator);
        externalParameterFunctionDescriptor.setValidator(externalParameterFunctionFieldValidator);
        // externalQualifierFunction is optional. When it is present it needs at least one
        // character and has no length cap, unlike the internal qualifiers.
        XMLFieldDescriptorImpl externalQualifierFunctionDescriptor = new XMLFieldDescriptorImpl(String.class, "_externalQualifierFunction", "externalQualifierFunction", NodeType.Attribute);
        externalQualifierFunctionDescriptor.setImmutable(true);
        externalQualifierFunctionDescriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalQualifierFunction, ParameterIdFunctionMapComplexType::setExternalQualifierFunction));
        addFieldDescriptor(externalQualifierFunctionDescriptor);
        FieldValidator externalQualifierFunctionFieldValidator = new FieldValidator();
        StringValidator externalQualifierFunctionStringValidator = new StringValidator();
        externalQualifierFunctionStringValidator.setMinLength(1);
        externalQualifierFunctionStringValidator.setWhiteSpace("preserve");
        externalQualifierFunctionFieldValidator.setValidator(externalQualifierFunctionStringValidator);
        externalQualifierFunctionDescriptor.setValidator(externalQualifierFunctionFieldValidator);
        // externalQualifierFunction1 uses the same rules: optional, at least one character, no
        // maximum, whitespace preserved.
        XMLFieldDescriptorImpl externalQualifierFunction1Descriptor = new XMLFieldDescriptorImpl(String.class, "_externalQualifierFunction1", "externalQualifierFunction1", NodeType.Attribute);
        externalQualifierFunction1Descriptor.setImmutable(true);
        externalQualifierFunction1Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalQualifierFunction1, ParameterIdFunctionMapComplexType::setExternalQualifierFunction1));
        addFieldDescriptor(externalQualifierFunction1Descriptor);
        FieldValidator externalQualifierFunction1FieldValidator = new FieldValidator();
        StringValidator externalQualifierFunction1StringValidator = new StringValidator();
        externalQualifierFunction1StringValidator.setMinLength(1);
        externalQualifierFunction1StringValidator.setWhiteSpace("preserve");
        externalQualifierFunction1FieldValidator.setValidator(externalQualifierFunction1StringValidator);
        externalQualifierFunction1Descriptor.setValidator(externalQualifierFunction1FieldValidator);
        // externalQualifierFunction2 uses the same optional, minimum-one-character rules.
        XMLFieldDescriptorImpl externalQualifierFunction2Descriptor = new XMLFieldDescriptorImpl(String.class, "_externalQualifierFunction2", "externalQualifierFunction2", NodeType.Attribute);
        externalQualifierFunction2Descriptor.setImmutable(true);
        externalQualifierFunction2Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalQualifierFunction2, ParameterIdFunctionMapComplexType::setExternalQualifierFunction2));
        addFieldDescriptor(externalQualifierFunction2Descriptor);
        FieldValidator externalQualifierFunction2FieldValidator = new FieldValidator();
        StringValidator externalQualifierFunction2StringValidator = new StringValidator();
        externalQualifierFunction2StringValidator.setMinLength(1);
        externalQualifierFunction2StringValidator.setWhiteSpace("preserve");
        externalQualifierFunction2FieldValidator.setValidator(externalQualifierFunction2StringValidator);
        externalQualifierFunction2Descriptor.setValidator(externalQualifierFunction2FieldValidator);
        // externalQualifierFunction3 uses the same optional, minimum-one-character rules.
        XMLFieldDescriptorImpl externalQualifierFunction3Descriptor = new XMLFieldDescriptorImpl(String.class, "_externalQualifierFunction3", "externalQualifierFunction3", NodeType.Attribute);
        externalQualifierFunction3Descriptor.setImmutable(true);
        externalQualifierFunction3Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalQualifierFunction3, ParameterIdFunctionMapComplexType::setExternalQualifierFunction3));
        addFieldDescriptor(externalQualifierFunction3Descriptor);
        FieldValidator externalQualifierFunction3FieldValidator = new FieldValidator();
        StringValidator externalQualifierFunction3StringValidator = new StringValidator();
        externalQualifierFunction3StringValidator.setMinLength(1);
        externalQualifierFunction3StringValidator.setWhiteSpace("preserve");
        externalQualifierFunction3FieldValidator.setValidator(externalQualifierFunction3StringValidator);
        externalQualifierFunction3Descriptor.setValidator(externalQualifierFunction3FieldValidator);
        // externalQualifierFunction4 uses the same optional, minimum-one-character rules, and it
        // is the last attribute registered.
        XMLFieldDescriptorImpl externalQualifierFunction4Descriptor = new XMLFieldDescriptorImpl(String.class, "_externalQualifierFunction4", "externalQualifierFunction4", NodeType.Attribute);
        externalQualifierFunction4Descriptor.setImmutable(true);
        externalQualifierFunction4Descriptor.setHandler(new XmlFieldGetterSetter(ParameterIdFunctionMapComplexType::getExternalQualifierFunction4, ParameterIdFunctionMapComplexType::setExternalQualifierFunction4));
        addFieldDescriptor(externalQualifierFunction4Descriptor);
        FieldValidator externalQualifierFunction4FieldValidator = new FieldValidator();
        StringValidator externalQualifierFunction4StringValidator = new StringValidator();
        externalQualifierFunction4StringValidator.setMinLength(1);
        externalQualifierFunction4StringValidator.setWhiteSpace("preserve");
        externalQualifierFunction4FieldValidator.setValidator(externalQualifierFunction4StringValidator);
        externalQualifierFunction4Descriptor.setValidator(externalQualifierFunction4FieldValidator);
    }

    /**
     * Returns null, so this descriptor specifies no access mode.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null, so no parent class descriptor is reported. The eleven attributes registered
     * above are the whole field list Castor uses.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Returns the identity field, which stays null because nothing in this class assigns it.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Castor instantiates this class when it unmarshals, and uses it to pick this descriptor when
     * it marshals.
     */
    public Class getJavaClass() {
        return ParameterIdFunctionMapComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Always returns the fixed namespace set in the field initializer.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own type validator. Validating an object therefore runs the field
     * validators attached in the constructor, including the required check on
     * externalParameterFunction.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the complex type name from the field initializer.
     */
    public String getXMLName() {
        return xmlName;
    }
}
