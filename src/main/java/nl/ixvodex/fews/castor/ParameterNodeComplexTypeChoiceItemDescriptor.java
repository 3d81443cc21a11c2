/*
 * Describes ParameterNodeComplexTypeChoiceItem to Castor, so the XML runtime knows how to map its
 * three fields to elements in the fews namespace. The constructor registers one field descriptor
 * per field. Each descriptor gets an element name, a handler built from that class's getter and
 * setter method references, a single-valued flag and a FieldValidator. Because the compositor is
 * set to choice, the three elements are treated as alternatives rather than as a sequence. The
 * getters then report the Java class, the namespace and this descriptor itself as the type
 * validator.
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

public class ParameterNodeComplexTypeChoiceItemDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ParameterNodeComplexTypeChoiceItemDescriptor() {
        super();
        // This namespace must match the one set on each field descriptor below, so that elements
        // are matched under the same URI.
        nsURI="http://www.ixvodex.nl/fews";
        // Treats the registered fields as an XML choice, so an item is expected to carry one of
        // parameterId, parameterNode or constraints rather than all of them in order.
        setCompositorAsChoice();

        FieldValidator fieldValidator;

        //-- ParameterNodeComplexTypeChoiceItem.parameterId
        XMLFieldDescriptorImpl parameterIdFD = new XMLFieldDescriptorImpl(
                String.class, "_parameterId", "parameterId",
                NodeType.Element);
        // Marks the String value as immutable for Castor, so it is assigned as a whole value
        // through the setter.
        parameterIdFD.setImmutable(true);
        // The handler reads and writes the field through the bean's getter and setter references,
        // not through reflection on the private field.
        parameterIdFD.setHandler(
            new XmlFieldGetterSetter(ParameterNodeComplexTypeChoiceItem::getParameterId,
                ParameterNodeComplexTypeChoiceItem::setParameterId));

        parameterIdFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        parameterIdFD.setMultivalued(false);
        addFieldDescriptor(parameterIdFD);
        fieldValidator = new FieldValidator();
        StringValidator typeValidator = new StringValidator();
        // With "preserve", the string check leaves whitespace in parameterId as it is rather than
        // collapsing or replacing it.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        parameterIdFD.setValidator(fieldValidator);

        //-- ParameterNodeComplexTypeChoiceItem.parameterNode
        XMLFieldDescriptorImpl parameterNodeFD = new XMLFieldDescriptorImpl(
                ParameterNodeComplexType.class, "_parameterNode", "parameterNode",
                NodeType.Element);
        // Besides the getter and setter, this handler is given ParameterNodeComplexType's
        // constructor, so it can create a new node object for the nested element.
        parameterNodeFD.setHandler(
            new XmlFieldGetterSetterNewInstance(ParameterNodeComplexTypeChoiceItem::getParameterNode,
                ParameterNodeComplexTypeChoiceItem::setParameterNode, ParameterNodeComplexType::new));
        parameterNodeFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        parameterNodeFD.setMultivalued(false);

        addFieldDescriptor(parameterNodeFD);
        fieldValidator = new FieldValidator();
        // This FieldValidator has no type validator attached, so it adds no content check of its
        // own for the nested node.
        parameterNodeFD.setValidator(fieldValidator);

        //-- ParameterNodeComplexTypeChoiceItem.constraints
        XMLFieldDescriptorImpl constraintsFD = new XMLFieldDescriptorImpl(
                ConstraintsComplexType.class, "_constraints", "constraints",
                NodeType.Element);
        // Like parameterNode, this handler is given ConstraintsComplexType's constructor so it can
        // create the nested object.
        constraintsFD.setHandler(
            new XmlFieldGetterSetterNewInstance(ParameterNodeComplexTypeChoiceItem::getConstraints,
                ParameterNodeComplexTypeChoiceItem::setConstraints, ConstraintsComplexType::new));
        constraintsFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        constraintsFD.setMultivalued(false);
        addFieldDescriptor(constraintsFD);
        fieldValidator = new FieldValidator();
        constraintsFD.setValidator(fieldValidator);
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
        // Tells Castor which bean this descriptor reads and fills.
        return nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoiceItem.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returns this descriptor, because XMLClassDescriptorImpl itself serves as the
        // TypeValidator that validates the described class.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
