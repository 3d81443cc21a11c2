/*
 * Describes to Castor how an InterpolationSerialBlockComplexType object maps to and from XML in
 * the given namespace. The constructor builds one field descriptor per child element, each holding
 * a handler bound to the bean's getter and setter and a validator with that element's occurrence
 * and string rules. Castor then reads and writes the elements through these handlers in the order
 * they were added, and checks them against the validators. The overridden accessors report the
 * bean class, XML name and namespace, and defer extends and identity lookups to the parent
 * descriptor.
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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class InterpolationSerialBlockComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSerialBlockComplexTypeDescriptor() {
        super();
        // Registers the parent type's descriptor as the one this type extends, without copying its
        // fields into this descriptor, so only the fields declared here are listed below.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialBlockComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // The fields are added in sequence: inputVariable, maxGapLength, outputVariable,
        // className, outputComment. Under the sequence compositor, that call order is the order
        // the child elements are expected in, so moving a block changes the accepted layout.
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldDescriptorImpl  central        = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _inputVariable
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The third argument gives Castor a constructor for a fresh InputVariableComplexType when
        // the element is read and the bean has no value yet.
        handler = new XmlFieldGetterSetterNewInstance(
            InterpolationSerialBlockComplexType::getInputVariable,
            InterpolationSerialBlockComplexType::setInputVariable,
            InputVariableComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below means a document without an inputVariable
        // element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs( 1 );
        desc.setValidator(fieldValidator);
        //-- _maxGapLength
        desc = new XMLFieldDescriptorImpl(String.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        handler = new XmlFieldGetterSetter(
            InterpolationSerialBlockComplexType::getMaxGapLength,
            InterpolationSerialBlockComplexType::setMaxGapLength
        );
        // Strings are marked immutable so Castor replaces the value through the setter rather than
        // trying to fill in an existing object.
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxGapLength
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // With no minimum length here, an empty maxGapLength element still passes; whitespace
            // inside it is kept as written.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
            InterpolationSerialBlockComplexType::getOutputVariable,
            InterpolationSerialBlockComplexType::setOutputVariable,
            OutputVariableComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs( 1 );
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        handler = new XmlFieldGetterSetter(
            InterpolationSerialBlockComplexType::getClassName,
            InterpolationSerialBlockComplexType::setClassName
        );
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Minimum length 1 rejects an empty element, so for example an empty className element
            // fails while any one-character name passes.
            typeValidator.setMinLength( 1 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputComment
        desc = new XMLFieldDescriptorImpl(String.class, "_outputComment", "outputComment", NodeType.Element);
        handler = new XmlFieldGetterSetter(
            InterpolationSerialBlockComplexType::getOutputComment,
            InterpolationSerialBlockComplexType::setOutputComment
        );
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputComment
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength( 1 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        
        // The identity field is never assigned in this class, so this always returns what the
        // parent descriptor reports.
        return this.identity == null ? super.getIdentity() : this.identity;
        
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSerialBlockComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validating an object of this type
        // uses the field validators set up in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
