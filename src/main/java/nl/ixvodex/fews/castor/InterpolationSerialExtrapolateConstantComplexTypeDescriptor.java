/*
 * Describes to Castor how an InterpolationSerialExtrapolateConstantComplexType maps to and from
 * XML elements in the namespace fixed in the constructor. The constructor links the
 * FunctionBaseComplexType descriptor as parent, then registers one field descriptor per child
 * element. Each carries a getter/setter handler and a FieldValidator, and the elements must appear
 * in the order they are registered. Marshalling, unmarshalling and validation read these settings
 * back through the overridden getters below. getValidator returns the descriptor itself, so the
 * field rules registered here decide whether an instance is valid.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class InterpolationSerialExtrapolateConstantComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialExtrapolateConstantComplexTypeDescriptor()
    {
        super();
        // The parent descriptor is linked without flattening, so inherited fields stay on the
        // parent descriptor instead of being copied into this descriptor's field list.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialExtrapolateConstantComplexType";
        // A sequence compositor makes the order of the addFieldDescriptor calls below the order
        // the child elements must take in the XML, so moving a block changes which documents are
        // accepted.
        setCompositorAsSequence();
        // Reused by every field block below; each block assigns a fresh FieldValidator before
        // attaching it, so no rules leak from one field to the next.
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _inputVariable
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // Getter and setter method references read and write the field, and the constructor
        // reference supplies a new InputVariableComplexType when unmarshalling needs an instance
        // to fill.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolateConstantComplexType::getInputVariable,
                InterpolationSerialExtrapolateConstantComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with the minOccurs of 1 set below, so a document without an
        // inputVariable element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _extrapolateDirection
        desc = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, "_extrapolateDirection", "extrapolateDirection", NodeType.Element);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(InterpolationSerialExtrapolateConstantComplexType::getExtrapolateDirection,
                InterpolationSerialExtrapolateConstantComplexType::setExtrapolateDirection);
        // EnumFieldHandler wraps the plain getter/setter pair so the element text is converted to
        // and from the enum string type instead of being stored as a raw String.
        desc.setHandler(new EnumFieldHandler(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so extrapolateDirection must appear exactly once.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _extrapolateDirection
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _maxGapLength
        desc = new XMLFieldDescriptorImpl(String.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        // No required flag or minOccurs is set here, so maxGapLength may be left out entirely.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateConstantComplexType::getMaxGapLength,
                InterpolationSerialExtrapolateConstantComplexType::setMaxGapLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxGapLength
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
          // With preserve, whitespace in the text is kept as written rather than collapsed or
          // trimmed. No minimum length is set, so an empty element also passes.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        // As with inputVariable, the constructor reference creates the OutputVariableComplexType
        // that unmarshalling fills.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolateConstantComplexType::getOutputVariable,
                InterpolationSerialExtrapolateConstantComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so outputVariable must be present once.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateConstantComplexType::getClassName,
                InterpolationSerialExtrapolateConstantComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
                // A minimum length of 1 rejects an empty className element, even though the
                // element itself is optional because neither required nor minOccurs is set.
                typeValidator.setMinLength(1);
                typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputComment
        desc = new XMLFieldDescriptorImpl(String.class, "_outputComment", "outputComment", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateConstantComplexType::getOutputComment,
                InterpolationSerialExtrapolateConstantComplexType::setOutputComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputComment
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
                // Same rule as className: outputComment may be absent, but if it is present it
                // needs at least one character.
                typeValidator.setMinLength(1);
                typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the inherited identity if
     * none is set here.
     */
    @Override
    public FieldDescriptor getIdentity(
    ) {
        // Prefers an identity held on this descriptor and otherwise defers to the parent
        // descriptor's identity.
        return identity != null ? identity : super.getIdentity();
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class corresponding to this descriptor.
     */
    @Override
    public Class getJavaClass(
    ) {
        // Binds this descriptor to the class whose getters and setters the handlers in the
        // constructor reference.
        return InterpolationSerialExtrapolateConstantComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validating an instance applies the
        // FieldValidators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName(
    ) {
        return xmlName;
    }

}
