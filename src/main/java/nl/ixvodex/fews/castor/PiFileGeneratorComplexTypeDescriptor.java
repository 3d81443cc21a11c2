/*
 * Tells Castor how PiFileGeneratorComplexType maps to XML in the fews namespace. It declares a
 * required version attribute fixed at 1.1, then, in sequence order, an optional description, a
 * required general element, an optional preActivity, a required activity and an optional
 * postActivity. Each field is read and written through the bean's getter and setter, and nested
 * types are created through their constructors. getValidator returns this descriptor, so
 * validating the bean applies each field's FieldValidator.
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
import org.exolab.castor.xml.validators.StringValidator;

public class PiFileGeneratorComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PiFileGeneratorComplexType";
    private XMLFieldDescriptor identity;

    public PiFileGeneratorComplexTypeDescriptor() {
        super();
        // Elements are written in the order they are added below; version is added first, but as
        // an attribute it goes on the start tag and takes no place in the element order.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl idField;
        FieldValidator fieldValidator;
        final StringValidator stringValidator;
        idField = new XMLFieldDescriptorImpl(String.class, "_version", "version", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorComplexType::getVersion,PiFileGeneratorComplexType::setVersion));
        idField.setRequired(true);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        // Validation accepts only the exact string 1.1, so a passing value is always 3 characters
        // long and within the 1 to 64 limits above; a file with version 1.0 fails.
        stringValidator.setFixed("1.1");
        fieldValidator.setValidator(stringValidator);
        idField.setValidator(fieldValidator);
        // No required flag, no minOccurs and no length or pattern limits are set, so any text
        // passes, and so does a missing element.
        idField = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorComplexType::getDescription,PiFileGeneratorComplexType::setDescription));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // A separate validator pair is needed because stringValidator is final and already bound
        // to the version field.
        final FieldValidator fieldValidator1 = new FieldValidator();
        final StringValidator stringValidator1 = new StringValidator();
        stringValidator1.setWhiteSpace("preserve");
        fieldValidator1.setValidator(stringValidator1);
        idField.setValidator(fieldValidator1);
        idField = new XMLFieldDescriptorImpl(PiFileGeneratorGeneralComplexType.class, "_general", "general", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(PiFileGeneratorComplexType::getGeneral, PiFileGeneratorComplexType::setGeneral, PiFileGeneratorGeneralComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        idField.setValidator(fieldValidator);
        // preActivity and postActivity share ExecuteActivityComplexType but use their own
        // accessors; both are optional, and their FieldValidators set no minimum, so null passes.
        idField = new XMLFieldDescriptorImpl(ExecuteActivityComplexType.class, "_preActivity", "preActivity", NodeType.Element);
        idField.setHandler(
                new XmlFieldGetterSetterNewInstance(PiFileGeneratorComplexType::getPreActivity, PiFileGeneratorComplexType::setPreActivity, ExecuteActivityComplexType::new)
        );
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        idField.setValidator(fieldValidator);
        // Only the presence of activity is checked here; its inner structure and rules come from
        // PiFileGeneratorActivityComplexTypeDescriptor.
        idField = new XMLFieldDescriptorImpl(PiFileGeneratorActivityComplexType.class, "_activity", "activity", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(PiFileGeneratorComplexType::getActivity,PiFileGeneratorComplexType::setActivity,PiFileGeneratorActivityComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        idField.setValidator(fieldValidator);
        // Added last, so postActivity is written after activity.
        idField = new XMLFieldDescriptorImpl(ExecuteActivityComplexType.class, "_postActivity", "postActivity", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(PiFileGeneratorComplexType::getPostActivity,PiFileGeneratorComplexType::setPostActivity, ExecuteActivityComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        idField.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return PiFileGeneratorComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
