/*
 * Tells Castor how ParameterNodesComplexType maps to XML: the element name and namespace, a
 * sequence compositor, and one repeatable parameterNode child element bound to the
 * _parameterNodeList field. The constructor builds that field descriptor and its validator, and
 * the getters hand Castor the resulting metadata.
 */
package nl.ixvodex.fews.castor.pi;

public class ParameterNodesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ParameterNodesComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "ParameterNodesComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;

        // -- _parameterNodeList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ParameterNodeComplexType.class, "_parameterNodeList", "parameterNode", org.exolab.castor.xml.NodeType.Element);
        // The handler receives the array getter, the single-node adder and a constructor reference
        // for new ParameterNodeComplexType instances.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ParameterNodesComplexType, ParameterNodeComplexType>(ParameterNodesComplexType::getParameterNode,ParameterNodesComplexType::addParameterNode,ParameterNodeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // minOccurs 0 together with multivalued true means that an empty list, with no
            // parameterNode elements at all, passes validation.
            fieldValidator.setMinOccurs(0);
        }
        temp.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ParameterNodesComplexType.class;
    }

    /**
     * nsPrefix is never assigned in this class, so this returns null.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself, as an XMLClassDescriptorImpl, serves as the type validator for
     * ParameterNodesComplexType.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
