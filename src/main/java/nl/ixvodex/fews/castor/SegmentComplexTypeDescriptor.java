/*
 * Tells the Castor XML framework how a SegmentComplexType maps onto elements in its XML namespace.
 * The constructor registers one field descriptor per bean field, and the order of registration is
 * the order Castor expects the elements in. Each descriptor gets a handler built from the bean's
 * getter, setter and, where needed, has/delete or constructor references, plus a FieldValidator
 * that validation applies to that field. The getters at the end report the XML name, namespace and
 * Java class, so Castor can find this mapping for the bean.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;

/**
 * Class descriptor for SegmentComplexType.
 */
public class SegmentComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI for the type itself; the constructor assigns it, and each element descriptor
     * repeats the same URI.
     */
    private java.lang.String nsURI;

    /**
     * Element name reported through getXMLName; the constructor sets it.
     */
    private java.lang.String xmlName;

    /**
     * Private and never assigned in this class, so getIdentity returns null and the mapping
     * declares no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeDescriptor() {
        super();
        // Same namespace string that each element descriptor below passes to setNameSpaceURI.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SegmentComplexType";
        // Declares the fields a sequence, so moving an addFieldDescriptor call below changes the
        // element order the mapping expects.
        setCompositorAsSequence();
        
          // Both locals are reused for every field: each block reassigns them before configuring
          // the next descriptor.
          org.exolab.castor.xml.util.XMLFieldDescriptorImpl  comp          = null;
          org.exolab.castor.xml.FieldValidator               fieldValidator          = null;
        
          //-- initialize element descriptors
        
          //-- _limitLower
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitLower", "limitLower", org.exolab.castor.xml.NodeType.Element);
          // The has/delete pair lets marshalling tell an unset lower limit from one set to 0.0,
          // because a float field alone cannot hold "absent".
          comp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
          		SegmentComplexType::getLimitLower,
          		SegmentComplexType::hasLimitLower,
          		SegmentComplexType::setLimitLower,
          		SegmentComplexType::deleteLimitLower));
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          // Registered first, so limitLower is the first element of the sequence.
          addFieldDescriptor(comp);
        
          //-- validation code for: _limitLower
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            // No bounds are set on this validator, so any float passes; the check is only that the
            // value is a float.
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
          }
          comp.setValidator(fieldValidator);
          //-- _limitUpper
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitUpper", "limitUpper", org.exolab.castor.xml.NodeType.Element);
          // Same optional-float pattern as limitLower, backed by hasLimitUpper and
          // deleteLimitUpper.
          comp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
          		SegmentComplexType::getLimitUpper,
          		SegmentComplexType::hasLimitUpper,
          		SegmentComplexType::setLimitUpper,
          		SegmentComplexType::deleteLimitUpper));
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _limitUpper
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator2);
          }
          comp.setValidator(fieldValidator);
          //-- _segmentComplexTypeChoiceList
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SegmentComplexTypeChoice.class, "_segmentComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
          // Marshalling reads the whole list through the array getter, while unmarshalling creates
          // each item with the constructor reference and appends it with the single-argument add
          // method.
          comp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SegmentComplexType, SegmentComplexTypeChoice>(
          		SegmentComplexType::getSegmentComplexTypeChoice,
          		SegmentComplexType::addSegmentComplexTypeChoice,
          		SegmentComplexTypeChoice::new)
          );
          // As a container, this field writes no element of its own, so the placeholder XML name
          // passed above does not appear in the output.
          comp.setContainer( true );
          // Gives Castor the descriptor that maps each choice item, since the list elements are
          // laid out by that class rather than by this one.
          comp.setClassDescriptor(new SegmentComplexTypeChoiceDescriptor());
          comp.setMultivalued(true);
          addFieldDescriptor(comp);
        
          //-- validation code for: _segmentComplexTypeChoiceList
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          // A minimum of zero means a segment with an empty location choice list still validates.
          fieldValidator.setMinOccurs(0);
          comp.setValidator(fieldValidator);
          //-- _segmentComplexTypeChoice2List
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SegmentComplexTypeChoice2.class, "_segmentComplexTypeChoice2List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
          // Same container arrangement as the first choice list, but over the parent location
          // choices held in the second list.
          comp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SegmentComplexType, SegmentComplexTypeChoice2>(
          		SegmentComplexType::getSegmentComplexTypeChoice2,
          		SegmentComplexType::addSegmentComplexTypeChoice2,
          		SegmentComplexTypeChoice2::new));
          comp.setContainer( true );
          comp.setClassDescriptor(new SegmentComplexTypeChoice2Descriptor());
          comp.setMultivalued(true);
          addFieldDescriptor(comp);
        
          //-- validation code for: _segmentComplexTypeChoice2List
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          fieldValidator.setMinOccurs(0);
          comp.setValidator(fieldValidator);
          //-- _functionType
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FunctionEnumStringType.class, "_functionType", "functionType", org.exolab.castor.xml.NodeType.Element);
          // Plain getter/setter pair that the enum handler on the next lines wraps.
          org.exolab.castor.xml.XmlFieldGetterSetter functHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
          		SegmentComplexType::getFunctionType,
          		SegmentComplexType::setFunctionType);
          // The enum handler converts between the XML text and FunctionEnumStringType values
          // around the plain getter and setter.
          comp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(FunctionEnumStringType.class, functHandler));
          // Immutable, so Castor replaces the value through the setter instead of changing the
          // held object in place.
          comp.setImmutable(true);
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _functionType
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          // No type validator is attached, so only the FieldValidator's own checks apply to
          // functionType.
          comp.setValidator(fieldValidator);
          //-- _userDefinedFunction
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedFunction", "userDefinedFunction", org.exolab.castor.xml.NodeType.Element);
          comp.setImmutable(true);
          comp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            SegmentComplexType::getUserDefinedFunction,
            SegmentComplexType::setUserDefinedFunction
            )
          );
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _userDefinedFunction
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved, so leading or trailing spaces in a user-defined function
            // reach the bean unchanged.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
          }
          comp.setValidator(fieldValidator);
          //-- _constant
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_constant", "constant", org.exolab.castor.xml.NodeType.Element);
          // Optional float like the limits: hasConstant and deleteConstant let an absent constant
          // differ from 0.0.
          comp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
          		SegmentComplexType::getConstant,
          		SegmentComplexType::hasConstant,
          		SegmentComplexType::setConstant,
          		SegmentComplexType::deleteConstant
          ));
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _constant
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator3;
            typeValidator3 = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator3);
          }
          comp.setValidator(fieldValidator);
          //-- _coefficientList
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(CoefficientComplexType.class, "_coefficientList", "coefficient", org.exolab.castor.xml.NodeType.Element);
          // Not a container, so each list entry is written as its own coefficient element.
          comp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SegmentComplexType, CoefficientComplexType>(
          		SegmentComplexType::getCoefficient,
          		SegmentComplexType::addCoefficient,
          		CoefficientComplexType::new)
          );
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(true);
          addFieldDescriptor(comp);
        
          //-- validation code for: _coefficientList
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          // A minimum of zero allows a segment without coefficients.
          fieldValidator.setMinOccurs(0);
          comp.setValidator(fieldValidator);
          //-- _tableColumnData
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TableComplexType.class, "_tableColumnData", "tableColumnData", org.exolab.castor.xml.NodeType.Element);
          // This handler builds a new TableComplexType when the element is read, then stores it
          // through the setter.
          comp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
          		SegmentComplexType::getTableColumnData,
          		SegmentComplexType::setTableColumnData,
          		TableComplexType::new));
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _tableColumnData
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          // Plain FieldValidator without a type validator, so the table content is checked only
          // through its own mapping.
          comp.setValidator(fieldValidator);
          //-- _outputVariableId
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Element);
          // Strings are immutable values, so the setter replaces the whole id.
          comp.setImmutable(true);
          comp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            SegmentComplexType::getOutputVariableId,
            SegmentComplexType::setOutputVariableId
            )
          );
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _outputVariableId
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator4;
            typeValidator4 = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters: an empty id fails, a 64-character id passes and a
            // 65-character id fails.
            typeValidator4.setMinLength(1);
            typeValidator4.setMaxLength(64);
            // Whitespace counts toward those lengths, since it is preserved rather than collapsed.
            typeValidator4.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator4);
          }
          comp.setValidator(fieldValidator);
          //-- _flag
          comp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FlagEnumStringType.class, "_flag", "flag", org.exolab.castor.xml.NodeType.Element);
          org.exolab.castor.xml.XmlFieldGetterSetter flagHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
          		SegmentComplexType::getFlag,
          		SegmentComplexType::setFlag);
          // Same enum wrapping as functionType, converting the XML text to and from
          // FlagEnumStringType.
          comp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(FlagEnumStringType.class, flagHandler));
          comp.setImmutable(true);
          comp.setNameSpaceURI("http://www.ixvodex.nl/fews");
          comp.setMultivalued(false);
          addFieldDescriptor(comp);
        
          //-- validation code for: _flag
          fieldValidator = new org.exolab.castor.xml.FieldValidator();
          // Last field in the sequence, so flag is expected after outputVariableId.
          comp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * 
     * @return AccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so this descriptor names no access mode for the mapped class.
        return null;
    }

    /**
     * Method getExtends
     * 
     * 
     * @return ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null, so the mapping declares no parent class descriptor and all fields come
        // from this constructor.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * 
     * @return FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * 
     * @return Class
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to the bean class whose getters and setters the handlers above
        // reference.
        return nl.ixvodex.fews.castor.SegmentComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * @return String
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null and no prefix is given for the
        // namespace.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * 
     * @return String
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * 
     * @return TypeValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, so validating a SegmentComplexType runs
        // the field validators registered above.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * 
     * @return String
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the name set in the constructor.
        return xmlName;
    }

}
