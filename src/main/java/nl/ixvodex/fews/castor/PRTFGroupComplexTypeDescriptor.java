/*
 * Describes to the Castor XML framework how a PRTFGroupComplexType object maps to and from the
 * PRTFGroupComplexType element in the fews namespace. The constructor registers one field
 * descriptor per XML node: the name attribute, then the workflowId, moduleInstanceId, choice
 * container, subGroup, approvedWorkflowId and groupOptions elements. Each descriptor pairs a
 * handler, which reads and writes the object through method references, with a FieldValidator that
 * holds the occurrence and string-length rules Castor checks during validation. The remaining
 * methods answer the framework's questions about the mapped class, its namespace and its element
 * name.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PRTFGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so it stays null and this descriptor supplies no namespace prefix of
     * its own.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PRTFGroupComplexTypeDescriptor() {
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PRTFGroupComplexType";
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, so reordering the addFieldDescriptor calls changes the element order
        // that is expected.
        this.setCompositorAsSequence();
        java.lang.Object _forExample = null;
        java.lang.Object _toBeUsedForResolving = null;
        java.lang.Object _toBeUsedForUnmarshalling = null;
        // The name attribute gets no namespace and no required flag, so it may be absent. When it
        // is present, its length is checked against the limits set below.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFGroupComplexType::getName, PRTFGroupComplexType::setName));
        this.addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // The limits allow lengths 1 to 64. Because whitespace is preserved, the value is not
        // trimmed before counting, so " ab " has length 4.
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFGroupComplexType::getWorkflowId, PRTFGroupComplexType::setWorkflowId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1, so an object or document without a workflowId fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator0 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator0.setMinLength(1);
        typeValidator0.setMaxLength(64);
        typeValidator0.setWhiteSpace("preserve");
        fv.setValidator(typeValidator0);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceId", "moduleInstanceId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFGroupComplexType::getModuleInstanceId, PRTFGroupComplexType::setModuleInstanceId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator1.setMinLength(1);
        typeValidator1.setMaxLength(64);
        typeValidator1.setWhiteSpace("preserve");
        fv.setValidator(typeValidator1);
        desc.setValidator(fv);
        // The element name given here is not used for matching, because the descriptor is a
        // container: the choice object's own members appear directly inside this element rather
        // than under a wrapper element.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice.class, "_PRTFGroupComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The third argument creates a fresh PRTFGroupComplexTypeChoice when unmarshalling needs
        // one, and the setter then stores it on the group.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PRTFGroupComplexType::getPRTFGroupComplexTypeChoice, PRTFGroupComplexType::setPRTFGroupComplexTypeChoice, PRTFGroupComplexTypeChoice::new));
        desc.setContainer(true);
        // Parsing and validating the choice's members is delegated to this nested descriptor.
        desc.setClassDescriptor(new PRTFGroupComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // An empty validator adds no occurrence or type rule at this level. The choice's rules
        // come from its own descriptor.
        fv = new FieldValidator();
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PRTFSubGroupComplexType.class, "_subGroupList", "subGroup", NodeType.Element);
        // On unmarshalling, each subGroup element gets a new PRTFSubGroupComplexType, which is
        // appended through addSubGroup. Marshalling reads the whole collection through
        // getSubGroup.
        desc.setHandler(new XmlListFieldHandler<PRTFGroupComplexType, nl.ixvodex.fews.castor.PRTFSubGroupComplexType>(PRTFGroupComplexType::getSubGroup, PRTFGroupComplexType::addSubGroup, PRTFSubGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        // Not required and minOccurs 0, so a group with no subGroup elements is accepted.
        fv.setMinOccurs(0);
        desc.setValidator(fv);
        // This element is optional because it is never marked required, but a value that is
        // present must still be 1 to 64 characters long.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_approvedWorkflowId", "approvedWorkflowId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFGroupComplexType::getApprovedWorkflowId, PRTFGroupComplexType::setApprovedWorkflowId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator2.setMinLength(1);
        typeValidator2.setMaxLength(64);
        typeValidator2.setWhiteSpace("preserve");
        fv.setValidator(typeValidator2);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType.class, "_groupOptions", "groupOptions", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PRTFGroupComplexType::getGroupOptions, PRTFGroupComplexType::setGroupOptions, PRTFGroupOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so groupOptions must be present even though it may contain no
        // parameters.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setMinOccurs(1);
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode() {
        // Returning null leaves the access mode to the framework default.
        return null;
    }

    public ClassDescriptor getExtends() {
        // No base class descriptor, so no inherited fields are merged into this mapping.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.PRTFGroupComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor itself acts as the type validator, so validating a group runs the field
        // validators registered in the constructor.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
