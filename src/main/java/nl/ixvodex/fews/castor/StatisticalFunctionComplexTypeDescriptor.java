/*
 * Describes to Castor XML how a StatisticalFunctionComplexType maps to the
 * StatisticalFunctionComplexType element in the fews namespace, where every field is an XML
 * attribute. The instance initializer registers seven attribute descriptors: a required enum
 * function, required input and output variable ids, and optional isBlockFunction, value,
 * ignoreMissing and seasonal. Each descriptor pairs a handler built from method references into
 * StatisticalFunctionComplexType with a validator. The getters below report the class, XML name
 * and namespace that the marshaller and unmarshaller look up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticalFunctionComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class StatisticalFunctionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "StatisticalFunctionComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    {
        // No compositor is set here. Attributes carry no order in XML, so the order of the
        // addFieldDescriptor calls below does not constrain documents.
        java.lang.reflect.Field _field          = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator  _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator   _typeValidator = null;

        //-- _function
        {
            _field = null;
            // The field's Java type is the enum StatisticalFunctionsEnumStringType, while the
            // attribute in the document holds text.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType.class, "_function", "function", org.exolab.castor.xml.NodeType.Attribute);
            // This getter/setter pair on the enum-typed property is not installed directly; the
            // next line wraps it.
            org.exolab.castor.xml.XmlFieldGetterSetter setter = new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticalFunctionComplexType::getFunction, 
                                                                                        StatisticalFunctionComplexType::setFunction);
            // EnumFieldHandler converts between the attribute text and
            // StatisticalFunctionsEnumStringType values, and delegates the get and set to the pair
            // above.
            _fieldDescriptor.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType.class, setter));

            _fieldDescriptor.setImmutable(true);
            // This is required and has minOccurs 1 below, so an object whose function is null
            // fails validation. No type validator is attached here, only the occurrence check.
            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _function
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _isBlockFunction
        {
            _field = null;
            // A primitive boolean cannot hold null, so whether the value is present is tracked
            // apart from the value itself.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_isBlockFunction", "isBlockFunction", org.exolab.castor.xml.NodeType.Attribute);
            // The handler uses hasIsBlockFunction to tell a set value from an unset one and
            // deleteIsBlockFunction to clear it. With no setRequired and no minOccurs, the
            // attribute is optional.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticalFunctionComplexType::getIsBlockFunction, 
                                                   StatisticalFunctionComplexType::hasIsBlockFunction, 
                                                   StatisticalFunctionComplexType::setIsBlockFunction,
                                                   StatisticalFunctionComplexType::deleteIsBlockFunction));

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _isBlockFunction
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                // No further restriction is configured on this BooleanValidator beyond the type
                // check.
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _inputVariableId
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableId", "inputVariableId", org.exolab.castor.xml.NodeType.Attribute);
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticalFunctionComplexType::getInputVariableId, 
                                                                                        StatisticalFunctionComplexType::setInputVariableId));

            // This is required and has minOccurs 1 below, so an instance whose inputVariableId is
            // null fails validation.
            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _inputVariableId
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                // Length is counted with whitespace kept. "Q" (1) and a 64-character id pass; an
                // empty string (0) fails minLength 1 and a 65-character id fails maxLength 64; " Q
                // " counts as 3.
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _outputVariableId
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Attribute);
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticalFunctionComplexType::getOutputVariableId, 
                                                                                        StatisticalFunctionComplexType::setOutputVariableId));

            // The same rules as inputVariableId apply: required, 1 to 64 characters, whitespace
            // kept.
            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _outputVariableId
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _value
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
            // An optional float with has and delete methods, handled like isBlockFunction, so
            // hasValue separates an unset value from an explicit 0.0.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticalFunctionComplexType::getValue, 
                                                   StatisticalFunctionComplexType::hasValue, 
                                                   StatisticalFunctionComplexType::setValue,
                                                   StatisticalFunctionComplexType::deleteValue));

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _value
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.FloatValidator typeValidator;
                // No minimum or maximum is configured on this FloatValidator.
                typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _ignoreMissing
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_ignoreMissing", "ignoreMissing", org.exolab.castor.xml.NodeType.Attribute);
            // An optional boolean handled like isBlockFunction: hasIgnoreMissing reports presence,
            // so an unset flag is distinct from an explicit false.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticalFunctionComplexType::getIgnoreMissing, 
                                                   StatisticalFunctionComplexType::hasIgnoreMissing, 
                                                   StatisticalFunctionComplexType::setIgnoreMissing,
                                                   StatisticalFunctionComplexType::deleteIgnoreMissing));

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _ignoreMissing
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _seasonal
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_seasonal", "seasonal", org.exolab.castor.xml.NodeType.Attribute);
            // An optional boolean with the same pattern: hasSeasonal separates an absent attribute
            // from an explicit false.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticalFunctionComplexType::getSeasonal, 
                                                   StatisticalFunctionComplexType::hasSeasonal, 
                                                   StatisticalFunctionComplexType::setSeasonal,
                                                   StatisticalFunctionComplexType::deleteSeasonal));

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _seasonal
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null: this descriptor states no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null: no fields are inherited from a base type's descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity XMLFieldDescriptor
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and no field serves as
        // identity.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to StatisticalFunctionComplexType, and the method references in the
        // initializer must belong to that same class.
        return nl.ixvodex.fews.castor.StatisticalFunctionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no fixed prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validating an instance runs the field
        // validators registered above, such as the required checks on function, inputVariableId
        // and outputVariableId.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // xmlName is set once where the field is declared and is never changed in this class.
        return xmlName;
    }

}
