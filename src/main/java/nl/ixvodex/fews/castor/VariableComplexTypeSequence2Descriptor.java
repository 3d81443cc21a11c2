/*
 * Describes to Castor the unnamed sequence group VariableComplexTypeSequence2, whose only content
 * is a list of one or more component elements in the fews namespace. It has no XML name of its
 * own. VariableComplexTypeDescriptor registers it as a container, so the components appear
 * directly inside the enclosing variable element. Each component is unmarshalled into a new
 * HarmonicComponentComplexType and appended through addComponent.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * ClassDescriptor for VariableComplexTypeSequence2
 */
public class VariableComplexTypeSequence2Descriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null because the group is used as a container with no element name of its own.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public VariableComplexTypeSequence2Descriptor() {
        setCompositorAsSequence();
        FieldHandler handler;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator v = null;

        // -- local element descriptors
        XMLFieldDescriptorImpl elemDesc = null;

        // -- _componentList
        desc = new XMLFieldDescriptorImpl(HarmonicComponentComplexType.class, "_componentList", "component", NodeType.Element);
        // When marshalling, the whole list is read through getComponent. When unmarshalling, one
        // new item per parsed component element is added through addComponent.
        handler = new XmlListFieldHandler<VariableComplexTypeSequence2, HarmonicComponentComplexType>(VariableComplexTypeSequence2::getComponent, VariableComplexTypeSequence2::addComponent, HarmonicComponentComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _componentList
        v = new FieldValidator();
        // With multivalued set, at least one component is required; a group with an empty list
        // fails validation, while any larger count passes.
        v.setMinOccurs(1);
        desc.setValidator(v);
    }//-- VariableComplexTypeSequence2Descriptor()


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
        return nl.ixvodex.fews.castor.VariableComplexTypeSequence2.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Validation runs through this descriptor's own field validator for the component list.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
