/*
 * Describes to Castor how a ParameterComplexType maps to XML in the namespace set below. The
 * constructor registers one field descriptor per property, each pairing an XML name and node type
 * with a handler built from the class's getters and setters and with a FieldValidator holding the
 * schema's limits. Castor's marshaller, unmarshaller and validator read these descriptors rather
 * than the bean itself. Two fields are containers whose content is described by their own
 * descriptors: ParameterComplexTypeSequenceDescriptor for the nested sequence and
 * AttributeChoiceDescriptor for the repeated choice. The overridden getters return the fixed
 * namespace, XML name and Java class that the constructor sets up.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CellMethodEnumStringType;
import nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ParameterComplexTypeDescriptor.
 */
public class ParameterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParameterComplexTypeDescriptor() {
        super();
        // Returned by getNameSpaceURI; each element field below repeats this URI on its own
        // descriptor, while the id and name attributes set none.
        nsURI = "http://www.ixvodex.nl/fews";
        // Returned by getXMLName as the name of the described type.
        xmlName = "ParameterComplexType";

        //--setCompositorAsSequence
        this.setCompositorAsSequence();
        java.lang.reflect.Field  temp       = null;
        java.lang.reflect.Method method     = null;
        java.lang.reflect.Method setMethod  = null;



        //-- _id
        XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        // desc is one variable reused for every field; each block below reassigns it first, so a
        // block that skipped the reassignment would overwrite the previous field's handler and
        // validator.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = id;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getId, ParameterComplexType::setId));
        // Together with setMinOccurs(1) below, this makes the id attribute mandatory, so a missing
        // id fails validation.
        desc.setRequired(true);
        addFieldDescriptor(id);

        //-- validation code for: _id
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // With whitespace preserved, surrounding spaces count toward the length: " a " has
            // length 3 and passes, an empty string fails the minimum of 1, and a 65-character id
            // fails the maximum of 64.
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // Each field gets a new FieldValidator, so limits set here never carry over to the next
        // field.
        desc.setValidator(fieldValidator);
        //-- _name
        XMLFieldDescriptorImpl name = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        desc = name;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getName, ParameterComplexType::setName));
        // There is no setRequired call and no minimum occurrence, so name may be absent; when
        // present it must have at least one character.
        addFieldDescriptor(name);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength( 1 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _shortName
        XMLFieldDescriptorImpl shortName = new XMLFieldDescriptorImpl(java.lang.String.class, "_shortName", "shortName", NodeType.Element);
        desc = shortName;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getShortName, ParameterComplexType::setShortName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // shortName is the only element marked required in this type, and its validator below also
        // demands one occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(shortName);

        //-- validation code for: _shortName
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // No length limits are set, so any text, including an empty string, passes the type
            // check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _description
        XMLFieldDescriptorImpl description = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        desc = description;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getDescription, ParameterComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(description);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _allowedValuesAttributeId
        XMLFieldDescriptorImpl allowedValuesAttributeId = new XMLFieldDescriptorImpl(java.lang.String.class, "_allowedValuesAttributeId", "allowedValuesAttributeId", NodeType.Element);
        desc = allowedValuesAttributeId;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getAllowedValuesAttributeId, ParameterComplexType::setAllowedValuesAttributeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(allowedValuesAttributeId);

        //-- validation code for: _allowedValuesAttributeId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // This element has the same 1–64 character limit as the id attribute, but it is
            // optional because no minimum occurrence is set.
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _simulatedHistoricalParameterId
        XMLFieldDescriptorImpl simulatedHistoricalParameterId = new XMLFieldDescriptorImpl(java.lang.String.class, "_simulatedHistoricalParameterId", "simulatedHistoricalParameterId", NodeType.Element);
        desc = simulatedHistoricalParameterId;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getSimulatedHistoricalParameterId, ParameterComplexType::setSimulatedHistoricalParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(simulatedHistoricalParameterId);

        //-- validation code for: _simulatedHistoricalParameterId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _valueResolution
        XMLFieldDescriptorImpl valueResolution = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_valueResolution", "valueResolution", NodeType.Element);
        desc = valueResolution;
        // The value is a primitive double, so the has and delete methods let the handler report an
        // absent element separately from a stored 0.0.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ParameterComplexType::getValueResolution,
                ParameterComplexType::hasValueResolution, ParameterComplexType::setValueResolution,
                ParameterComplexType::deleteValueResolution));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(valueResolution);

        //-- validation code for: _valueResolution
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            // The lower bound is positive, so 0 and negative values fail and 0.001 passes; with
            // the upper bound below, the value must lie between 1e-45 and 1e38, both inclusive.
            typeValidator.setMinInclusive( 1e-45d );
            typeValidator.setMaxInclusive( 1E38d );
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _valueResolutionUnit
        XMLFieldDescriptorImpl valueResolutionUnit = new XMLFieldDescriptorImpl(java.lang.String.class, "_valueResolutionUnit", "valueResolutionUnit", NodeType.Element);
        desc = valueResolutionUnit;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getValueResolutionUnit, ParameterComplexType::setValueResolutionUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(valueResolutionUnit);

        //-- validation code for: _valueResolutionUnit
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _allowMissing
        XMLFieldDescriptorImpl allowMissing = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowMissing", "allowMissing", NodeType.Element);
        desc = allowMissing;
        // This field uses the same optional-primitive pattern as valueResolution, so an absent
        // allowMissing is kept apart from false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ParameterComplexType::getAllowMissing,
                ParameterComplexType::hasAllowMissing, ParameterComplexType::setAllowMissing,
                ParameterComplexType::deleteAllowMissing));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(allowMissing);

        //-- validation code for: _allowMissing
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _parameterComplexTypeSequence
        XMLFieldDescriptorImpl parameterComplexTypeSequence = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterComplexTypeSequence.class, "_parameterComplexTypeSequence", "-error-if-this-is-used-", NodeType.Element);
        // As a container this field writes no element of its own, so the placeholder XML name is
        // not used; standardName and standardNameModifier appear directly inside the parent
        // element.
        desc = parameterComplexTypeSequence;
        // The third argument supplies new ParameterComplexTypeSequence instances for the handler
        // to fill during unmarshalling.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ParameterComplexType::getParameterComplexTypeSequence,
                ParameterComplexType::setParameterComplexTypeSequence, ParameterComplexTypeSequence::new));
        desc.setContainer(true);

        // The nested type's fields come from its own descriptor, so changes to standardName or its
        // modifier belong there, not here.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ParameterComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(parameterComplexTypeSequence);

        //-- validation code for: _parameterComplexTypeSequence
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _cellMethod
        XMLFieldDescriptorImpl cellMethod = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CellMethodEnumStringType.class, "_cellMethod", "cellMethod", NodeType.Element);
        desc = cellMethod;
        // The plain getter and setter pair handles the enum object, and wrapping it in
        // EnumFieldHandler converts between the element text and CellMethodEnumStringType.
        XmlFieldGetterSetter typeHandler = new XmlFieldGetterSetter(ParameterComplexType::getCellMethod,
                ParameterComplexType::setCellMethod);
        desc.setHandler(new EnumFieldHandler(CellMethodEnumStringType.class, typeHandler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(cellMethod);

        //-- validation code for: _cellMethod
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _verticalPositiveDirection
        XMLFieldDescriptorImpl verticalPositiveDirection = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType.class, "_verticalPositiveDirection", "verticalPositiveDirection", NodeType.Element);
        desc = verticalPositiveDirection;
        typeHandler = new XmlFieldGetterSetter(ParameterComplexType::getVerticalPositiveDirection,
                ParameterComplexType::setVerticalPositiveDirection);
        // This field uses the same enum wrapping as cellMethod, here with
        // VerticalPositiveDirectionEnumStringType; its empty FieldValidator sets no occurrence
        // limit.
        desc.setHandler(new EnumFieldHandler(VerticalPositiveDirectionEnumStringType.class, typeHandler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(verticalPositiveDirection);

        //-- validation code for: _verticalPositiveDirection
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _attributeChoiceList
        XMLFieldDescriptorImpl attributeChoice = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeChoice.class, "_attributeChoiceList", "-error-if-this-is-used-", NodeType.Element);
        desc = attributeChoice;
        // The list handler reads the whole list through getAttributeChoice, appends each
        // unmarshalled item through addAttributeChoice and creates items with
        // AttributeChoice::new.
        desc.setHandler(new XmlListFieldHandler<ParameterComplexType, nl.ixvodex.fews.castor.AttributeChoice>(ParameterComplexType::getAttributeChoice,
                ParameterComplexType::addAttributeChoice, AttributeChoice::new));
        desc.setContainer(true);

        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AttributeChoiceDescriptor());
        // Multivalued together with container means each list item's content is written directly
        // inside the parent element, one item after another.
        desc.setMultivalued(true);
        addFieldDescriptor(attributeChoice);

        //-- validation code for: _attributeChoiceList
        fieldValidator = new FieldValidator();
        // Zero occurrences are allowed and no maximum is set, so an empty list is valid.
        fieldValidator.setMinOccurs(0);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given, so Castor's default applies.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, so this type has no base descriptor and all of its fields are the ones
        // added in the constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identify XMLFieldDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java Class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to ParameterComplexType, the class whose getters and setters the
        // handlers above call.
        return nl.ixvodex.fews.castor.ParameterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned in this class, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the TypeValidator, checking an instance against the
        // field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Returns the name set in the constructor.
        return xmlName;
    }

}
