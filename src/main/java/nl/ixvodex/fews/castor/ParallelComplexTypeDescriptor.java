/*
 * Tells Castor how ParallelComplexType maps to XML: a sequence of an optional properties element
 * followed by a required choice. The properties element is read and written through the type's
 * accessors as a WorkflowPropertiesComplexType. The choice is a container whose content
 * ParallelComplexTypeChoiceDescriptor describes. Castor gets the class, namespace and element name
 * from the getters and uses the descriptor itself for validation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ParallelComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ParallelComplexType";
    private XMLFieldDescriptor identity;

    public ParallelComplexTypeDescriptor() {
        super();
        // Sequence compositor: properties must come before the choice content, matching the order
        // in which the fields are added.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc = null;
        FieldValidator          fieldValidator = null;
        //-- _properties
        desc = new XMLFieldDescriptorImpl(WorkflowPropertiesComplexType.class, "_properties", "properties", NodeType.Element);
        // During unmarshalling a properties object is created with the no-argument constructor and
        // attached with setProperties.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ParallelComplexType::getProperties,
                ParallelComplexType::setProperties, WorkflowPropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _properties
        fieldValidator = new FieldValidator();
        // This validator sets no occurrence limits and the field is not flagged required, so
        // properties may be left out.
        desc.setValidator(fieldValidator);
        //-- _parallelComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(ParallelComplexTypeChoice.class, "_parallelComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler( new XmlFieldGetterSetterNewInstance(ParallelComplexType::getParallelComplexTypeChoice,
                ParallelComplexType::setParallelComplexTypeChoice, ParallelComplexTypeChoice::new) );
        // Container: the choice's alternatives appear directly inside this element, with no
        // element of their own for the choice.
        desc.setContainer( true );
        desc.setClassDescriptor( new nl.ixvodex.fews.castor.ParallelComplexTypeChoiceDescriptor());
        // Required, with minOccurs 1 below, so a ParallelComplexType that has neither alternative
        // fails validation.
        desc.setRequired( true );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);

        //-- validation code for: _parallelComplexTypeChoice
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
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

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ParallelComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Validation runs through this descriptor, which applies the field validators set up in
        // the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
