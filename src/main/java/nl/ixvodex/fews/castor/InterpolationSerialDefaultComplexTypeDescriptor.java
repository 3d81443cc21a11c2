/*
 * Describes to Castor how an InterpolationSerialDefaultComplexType object maps to and from XML.
 * The constructor adds one field descriptor per child element, each pairing a handler over the
 * bean's getter and setter with a validator for occurrence and string rules. A choice object is
 * handled as a container described by its own nested descriptor, and extrapolateDirection goes
 * through an enum handler that converts between element text and enum values. Castor reads and
 * writes the elements through these handlers in the order they are added. The accessors report the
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
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class InterpolationSerialDefaultComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSerialDefaultComplexTypeDescriptor() {
        super();
        // Registers the parent type's descriptor as the one extended, without copying its fields
        // in, so only the fields added below belong to this descriptor.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialDefaultComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // Fields are added in this order: inputVariable, maxGapLength, the choice,
        // extrapolateDirection, outputVariable, className, outputComment. With the sequence
        // compositor that call order is the expected element order, so reordering these blocks
        // changes what documents are accepted.
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldDescriptorImpl  central        = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _inputVariable
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The constructor reference lets Castor create a new InputVariableComplexType when reading
        // the element into a bean that holds none.
        handler = new XmlFieldGetterSetterNewInstance(
            InterpolationSerialDefaultComplexType::getInputVariable,
            InterpolationSerialDefaultComplexType::setInputVariable,
            InputVariableComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 means a document missing inputVariable fails validation.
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
            InterpolationSerialDefaultComplexType::getMaxGapLength,
            InterpolationSerialDefaultComplexType::setMaxGapLength
        );
        // Marked immutable so Castor sets a whole new String through the setter instead of filling
        // in an existing value.
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxGapLength
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // No minimum length is set, so an empty maxGapLength element passes; its whitespace is
            // kept unchanged.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _interpolationSerialDefaultComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexTypeChoice.class, "_interpolationSerialDefaultComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
            InterpolationSerialDefaultComplexType::getInterpolationSerialDefaultComplexTypeChoice,
            InterpolationSerialDefaultComplexType::setInterpolationSerialDefaultComplexTypeChoice,
            InterpolationSerialDefaultComplexTypeChoice::new
        );
        desc.setHandler(handler);
        // As a container this field has no element of its own: the choice's child elements,
        // described by the nested descriptor, are read and written directly inside this element,
        // and the choice object is created through its constructor reference when needed.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _interpolationSerialDefaultComplexTypeChoice
        fieldValidator = new FieldValidator();
        // The choice's validator sets no occurrence limits, so leaving out all of the choice's
        // elements is not an error at this level.
        desc.setValidator(fieldValidator);
        //-- _extrapolateDirection
        final FieldHandler extrapolateDirectionHandler;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType.class, "_extrapolateDirection", "extrapolateDirection", NodeType.Element);
        {
            XmlFieldGetterSetter getSet0 = new XmlFieldGetterSetter(InterpolationSerialDefaultComplexType::getExtrapolateDirection, InterpolationSerialDefaultComplexType::setExtrapolateDirection);
            // EnumFieldHandler converts between the element text and
            // ExtrapolateDirectionEnumStringType values and passes the converted value on to
            // getSet0, which calls the bean's getter and setter.
            extrapolateDirectionHandler = new EnumFieldHandler(nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType.class, getSet0);
            
        }
        desc.setHandler(extrapolateDirectionHandler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _extrapolateDirection
        fieldValidator = new FieldValidator();
        // With no required flag and an empty validator the element is optional; when it is absent
        // the bean keeps the value its constructor set, valueOf("both").
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
            InterpolationSerialDefaultComplexType::getOutputVariable,
            InterpolationSerialDefaultComplexType::setOutputVariable,
            OutputVariableComplexType::new
        );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        // Required plus minOccurs 1 means a document missing outputVariable fails validation.
        fieldValidator.setMinOccurs( 1 );
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        handler = new XmlFieldGetterSetter(
            InterpolationSerialDefaultComplexType::getClassName,
            InterpolationSerialDefaultComplexType::setClassName
        );
        // If className is absent the bean keeps the function class name its constructor assigns; a
        // present element replaces it through the setter.
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Minimum length 1 rejects an empty className element, while whitespace in a non-empty
            // value is preserved as written.
            typeValidator.setMinLength( 1 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputComment
        desc = new XMLFieldDescriptorImpl(String.class, "_outputComment", "outputComment", NodeType.Element);
        handler = new XmlFieldGetterSetter(
            InterpolationSerialDefaultComplexType::getOutputComment,
            InterpolationSerialDefaultComplexType::setOutputComment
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
            // As with className, an empty outputComment element fails validation, but omitting the
            // element entirely is allowed since it is not marked required.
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
        return nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType.class;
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
        // applies the field validators built in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
