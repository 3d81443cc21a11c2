/*
 * Describes to Castor how ParameterGroupComplexTypeChoice maps to XML as a choice between an
 * enumerationId element and a nested sequence. The constructor adds one field descriptor for each
 * branch, and the sequence branch is marked as a container whose content is read by
 * ParameterGroupComplexTypeChoiceSequenceDescriptor. The type has no XML name of its own, so its
 * branches appear inside whatever element holds the choice object. Castor uses the overridden
 * getters for the class, namespace and validator.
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

public class ParameterGroupComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null, so this type is not written as an element of its own; its chosen branch appears
     * directly in the enclosing element.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;


    public ParameterGroupComplexTypeChoiceDescriptor() {
        // A choice compositor means one branch is expected: either the enumerationId element or
        // the content of the nested sequence.
        setCompositorAsChoice();
        XMLFieldDescriptor fieldDescriptor = null;
        XMLFieldDescriptor[] identity = {null};

        // When this branch is chosen, enumerationId must appear once and be 1 to 64 characters
        // with whitespace kept, so an empty element fails validation.
        XMLFieldDescriptorImpl xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( String.class, "_enumerationId", "enumerationId", NodeType.Element);
        xMLFieldDescriptorImpl.setImmutable(true);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetter(ParameterGroupComplexTypeChoice::getEnumerationId, ParameterGroupComplexTypeChoice::setEnumerationId));
        xMLFieldDescriptorImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
        xMLFieldDescriptorImpl.setRequired(true);
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);

        // A container field: the nested sequence's elements are matched in place by its own
        // descriptor, the handler creates a new ParameterGroupComplexTypeChoiceSequence when
        // unmarshalling needs one, and minOccurs 1 applies when this branch is the one chosen.
        xMLFieldDescriptorImpl = new XMLFieldDescriptorImpl( ParameterGroupComplexTypeChoiceSequence.class, "_parameterGroupComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        xMLFieldDescriptorImpl.setHandler( new XmlFieldGetterSetterNewInstance(ParameterGroupComplexTypeChoice::getParameterGroupComplexTypeChoiceSequence, ParameterGroupComplexTypeChoice::setParameterGroupComplexTypeChoiceSequence, ParameterGroupComplexTypeChoiceSequence::new));
        xMLFieldDescriptorImpl.setContainer(true);
        xMLFieldDescriptorImpl.setClassDescriptor( new ParameterGroupComplexTypeChoiceSequenceDescriptor());
        xMLFieldDescriptorImpl.setRequired(true);
        xMLFieldDescriptorImpl.setMultivalued(false);
        addFieldDescriptor(xMLFieldDescriptorImpl);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        xMLFieldDescriptorImpl.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode(){
        return null;
    }

    @Override
    public ClassDescriptor getExtends(){
        // No parent descriptor, so the two branches above are the full mapping.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity(){
        return identity;
    }

    @Override
    public Class getJavaClass(){
        return ParameterGroupComplexTypeChoice.class;
    }

    @Override
    public String getNameSpacePrefix(){
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI(){
        return nsURI;
    }

    @Override
    public TypeValidator getValidator(){
        // The descriptor acts as its own type validator, applying the field validators set in the
        // constructor.
        return this;
    }

    @Override
    public String getXMLName(){
        // Returns the null name set above.
        return xmlName;
    }
}
