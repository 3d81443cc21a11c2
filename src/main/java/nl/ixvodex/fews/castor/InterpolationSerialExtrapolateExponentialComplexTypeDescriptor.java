/*
 * Describes to Castor how an InterpolationSerialExtrapolateExponentialComplexType maps to and from
 * XML elements in the namespace fixed in the constructor. The constructor sets
 * FunctionBaseComplexTypeDescriptor as an unflattened parent and uses a sequence compositor. It
 * then registers one field descriptor per child element, so element order in the XML must follow
 * registration order. Object fields get getter/setter handlers, and nested types also get a
 * constructor used on unmarshal. The two float fields use a handler that also consults the type's
 * has-method, and each field carries a FieldValidator. getValidator returns this descriptor, so
 * these rules are what validation checks.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class InterpolationSerialExtrapolateExponentialComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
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

    public InterpolationSerialExtrapolateExponentialComplexTypeDescriptor()
    {
        super();
        // The parent descriptor is linked without flattening, so the inherited fields remain on it
        // rather than being copied into this descriptor's own field list.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSerialExtrapolateExponentialComplexType";
        // Sequence compositor: the addFieldDescriptor calls below fix the element order, so
        // inputVariable must come before extrapolateDirection, which must come before baseValue,
        // and so on.
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _inputVariable
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The constructor reference supplies a fresh InputVariableComplexType that the
        // unmarshaller fills; the getter and setter references move it in and out of the owning
        // object.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolateExponentialComplexType::getInputVariable,
                InterpolationSerialExtrapolateExponentialComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Paired with setRequired(true), so a missing inputVariable element makes validation
            // fail.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _extrapolateDirection
        desc = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, "_extrapolateDirection", "extrapolateDirection", NodeType.Element);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getExtrapolateDirection,
                InterpolationSerialExtrapolateExponentialComplexType::setExtrapolateDirection);
        // EnumFieldHandler converts between the element text and
        // InterpolationSerialExtrapolateConstantDirectionEnumStringType around the plain
        // getter/setter, so the field never holds a raw String.
        desc.setHandler(new EnumFieldHandler(InterpolationSerialExtrapolateConstantDirectionEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _extrapolateDirection
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _baseValue
        desc = new XMLFieldDescriptorImpl(float.class, "_baseValue", "baseValue", NodeType.Element);
        // The has-method reports whether setBaseValue was ever called, which lets the handler tell
        // an unset float from a real 0.0F. The primitive field defaults to 0.0F and could not show
        // that it is missing.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getBaseValue,
                InterpolationSerialExtrapolateExponentialComplexType::hasBaseValue,
                InterpolationSerialExtrapolateExponentialComplexType::setBaseValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _baseValue
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // This FloatValidator has no bounds, so any float passes, but the element must still
            // appear once.
            fieldValidator.setValidator(new FloatValidator());
        }
        desc.setValidator(fieldValidator);
        //-- _recessionConstant
        desc = new XMLFieldDescriptorImpl(float.class, "_recessionConstant", "recessionConstant", NodeType.Element);
        // Same getter, has-method and setter arrangement as baseValue. hasRecessionConstant turns
        // true only through setRecessionConstant.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getRecessionConstant,
                InterpolationSerialExtrapolateExponentialComplexType::hasRecessionConstant,
                InterpolationSerialExtrapolateExponentialComplexType::setRecessionConstant));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _recessionConstant
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
          FloatValidator typeValidator = new FloatValidator();
                // Both bounds are inclusive: 0.0, 0.5 and 1.0 pass, while -0.1 or 1.2 fail
                // validation.
                typeValidator.setMinInclusive(0.0F);
                typeValidator.setMaxInclusive(1.0F);
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _maxGapLength
        desc = new XMLFieldDescriptorImpl(String.class, "_maxGapLength", "maxGapLength", NodeType.Element);
        // maxGapLength is optional because no required flag or minOccurs is set, and it is kept as
        // a plain String with no format check beyond the StringValidator below.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getMaxGapLength,
                InterpolationSerialExtrapolateExponentialComplexType::setMaxGapLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxGapLength
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
          // preserve keeps the text's whitespace unchanged. With no minimum length, an empty
          // maxGapLength element is accepted.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        // The constructor reference creates the OutputVariableComplexType that unmarshalling
        // populates.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolateExponentialComplexType::getOutputVariable,
                InterpolationSerialExtrapolateExponentialComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Together with the required flag, outputVariable must appear exactly once.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        // className is optional in the XML. When it is absent, the default that the
        // InterpolationSerialExtrapolateExponentialComplexType constructor assigns stays in the
        // field.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getClassName,
                InterpolationSerialExtrapolateExponentialComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
                // If className is present it must be at least one character long, so an empty
                // element fails validation.
                typeValidator.setMinLength(1);
                typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputComment
        desc = new XMLFieldDescriptorImpl(String.class, "_outputComment", "outputComment", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolateExponentialComplexType::getOutputComment,
                InterpolationSerialExtrapolateExponentialComplexType::setOutputComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputComment
        fieldValidator = new FieldValidator();
        { //-- local scope
          StringValidator typeValidator = new StringValidator();
                // outputComment follows the className rule: it may be omitted, but an empty
                // element is rejected by the minimum length of 1.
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
        // Uses a locally held identity if one is set and otherwise falls back to the parent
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
        // Ties this descriptor to the class whose getters, setters and has-methods the handlers
        // above reference.
        return InterpolationSerialExtrapolateExponentialComplexType.class;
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
        // Returning the descriptor itself means validate() on an
        // InterpolationSerialExtrapolateExponentialComplexType applies the FieldValidators built
        // in the constructor, including the 0.0 to 1.0 recessionConstant range.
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
