/*
 * Maps VariableDefinitionComplexType to the XML type VariableDefinitionComplexType in the fews
 * namespace as a sequence: a required variableId child element followed by the content of a choice
 * group. The variableId element is bound through the bean's getter and setter and gets a length
 * check. The choice is a container field whose members come from
 * VariableDefinitionComplexTypeChoiceDescriptor, which in turn nests
 * TimeSeriesSequenceGroupDescriptor. The accessor methods give the marshaller and unmarshaller the
 * namespace, XML name, Java class, and this descriptor as validator.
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
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * ClassDescriptor for VariableDefinitionComplexType
 */
public class VariableDefinitionComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "VariableDefinitionComplexType";
    private XMLFieldDescriptor identity;

    public VariableDefinitionComplexTypeDescriptor() {
        // Sequence compositor: variableId is registered first, so it precedes the choice group's
        // content.
        setCompositorAsSequence();
        FieldHandler handler;
        StringValidator typeValidator;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator v = null;

        // -- local element descriptors
        XMLFieldDescriptorImpl elemDesc = null;

        // -- _variableId
        desc = new XMLFieldDescriptorImpl(String.class, "_variableId", "variableId", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(VariableDefinitionComplexType::getVariableId, VariableDefinitionComplexType::setVariableId);
        desc.setHandler(handler);
        // variableId is a child element here, not an attribute as in
        // VariableComplexTypeDescriptor, so it carries the fews namespace itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variableId
        v = new FieldValidator();
        // Exactly one variableId element is needed, and its text must be 1 to 64 characters with
        // whitespace kept; an id of 70 characters or an empty one fails validation.
        v.setMinOccurs(1);
        {//-- local scope
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            v.setValidator(typeValidator);
        }
        desc.setValidator(v);
        // -- _variableDefinitionComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(VariableDefinitionComplexTypeChoice.class, "_variableDefinitionComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The handler builds a new choice object through its constructor reference when the
        // group's content is unmarshalled, and stores it with the setter.
        handler = new XmlFieldGetterSetterNewInstance(VariableDefinitionComplexType::getVariableDefinitionComplexTypeChoice, VariableDefinitionComplexType::setVariableDefinitionComplexTypeChoice, VariableDefinitionComplexTypeChoice::new);
        desc.setHandler(handler);
        // Container: the choice has no element of its own, so the placeholder name is not matched
        // and its fields are read inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new VariableDefinitionComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variableDefinitionComplexTypeChoice
        v = new FieldValidator();
        // The choice must be set; an object whose choice is null fails validation.
        v.setMinOccurs(1);
        desc.setValidator(v);
    }//-- VariableDefinitionComplexTypeDescriptor()


    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base descriptor; the two fields registered in the constructor are the full content.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.VariableDefinitionComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this lets the field validators above check whole instances.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
