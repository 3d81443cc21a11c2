/*
 * Tells Castor's XML binding how a StatisticsGroup maps to an element named StatisticsGroup in the
 * PI namespace. The constructor registers one field descriptor per child element. Each descriptor
 * pairs StatisticsGroup's own accessor method references with a FieldValidator, which is why
 * marshal, unmarshal and validate on StatisticsGroup need no mapping code of their own. The
 * primitive fields go through handlers that also take the class's has-methods, so an unset float
 * or int can be told apart from a stored zero.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.NodeType;

/**
 * Class StatisticsGroupDescriptor.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class StatisticsGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;


    /**
     * Returned by getNameSpaceURI; the same URI is set on every child descriptor below, so the
     * children live in the same namespace as the StatisticsGroup element itself.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/PI";


    private String xmlName = "StatisticsGroup";


    /**
     * Nothing in this class assigns this field, so getIdentity returns null and StatisticsGroup
     * has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsGroupDescriptor() {
        super();
        // With a sequence compositor, order matters: children are expected in the order the
        // descriptors are added below (firstValueTime, lastValueTime, maxValue, minValue,
        // valueCount, maxWarningLevelName). Moving an addFieldDescriptor call changes that
        // expected order.
        setCompositorAsSequence();
        Object fieldValidatorStatic = null;
        // This local and the descriptor local are reassigned for each field, so every block
        // creates a new FieldValidator rather than sharing one between fields.
        org.exolab.castor.xml.FieldValidator fieldValidatorInstance = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descriptor;

        //-- initialize element descriptors

        //-- _firstValueTime
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class,
                        "_firstValueTime",
                        "firstValueTime",
                        NodeType.Element);
        // The third argument supplies a new DateTimeComplexType when unmarshalling has to create
        // the nested object before filling it.
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        StatisticsGroup::getFirstValueTime,
                        StatisticsGroup::setFirstValueTime,
                        DateTimeComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Marks the field as a single element rather than a list.
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _firstValueTime
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        // Unlike valueCount, no minimum occurrence is set here, and no type validator either, so a
        // missing firstValueTime does not fail validation.
        descriptor.setValidator(fieldValidatorInstance);
        //-- _lastValueTime
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class,
                        "_lastValueTime",
                        "lastValueTime",
                        NodeType.Element);
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        StatisticsGroup::getLastValueTime,
                        StatisticsGroup::setLastValueTime,
                        DateTimeComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _lastValueTime
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        descriptor.setValidator(fieldValidatorInstance);
        //-- _maxValue
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class,
                        "_maxValue",
                        "maxValue",
                        NodeType.Element);
        // A float cannot be null, so this handler uses hasMaxValue to know whether a value is
        // present and deleteMaxValue to clear it. Without the flag, an unset field would look the
        // same as a maxValue of 0.0.
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticsGroup::getMaxValue,
                        StatisticsGroup::hasMaxValue,
                        StatisticsGroup::setMaxValue,
                        StatisticsGroup::deleteMaxValue));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _maxValue
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        // FloatValidator is added with no bounds, so any float value passes.
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidatorInstance.setValidator(typeValidator);
        descriptor.setValidator(fieldValidatorInstance);
        //-- _minValue
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class,
                        "_minValue",
                        "minValue",
                        NodeType.Element);
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticsGroup::getMinValue,
                        StatisticsGroup::hasMinValue,
                        StatisticsGroup::setMinValue,
                        StatisticsGroup::deleteMinValue));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _minValue
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidatorInstance.setValidator(typeValidator);
        descriptor.setValidator(fieldValidatorInstance);
        //-- _valueCount
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class,
                        "_valueCount",
                        "valueCount",
                        NodeType.Element);
        // This required-field handler takes no delete method; StatisticsGroup has no
        // deleteValueCount, so once setValueCount has been called the flag stays true.
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StatisticsGroup::getValueCount,
                        StatisticsGroup::hasValueCount,
                        StatisticsGroup::setValueCount));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // The field is marked required here, and its validator also gets minOccurs 1. For example,
        // a group that has only min and max set does not satisfy this descriptor's rules for
        // valueCount.
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _valueCount
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        fieldValidatorInstance.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.IntValidator();
        fieldValidatorInstance.setValidator(typeValidator);
        descriptor.setValidator(fieldValidatorInstance);
        //-- _maxWarningLevelName
        descriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
                        "_maxWarningLevelName",
                        "maxWarningLevelName",
                        NodeType.Element);
        // Strings are treated as immutable values, so unmarshalling replaces the field through the
        // setter instead of changing an existing object.
        descriptor.setImmutable(true);
        descriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsGroup::getMaxWarningLevelName,
                        StatisticsGroup::setMaxWarningLevelName)
        );
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        //-- validation code for: _maxWarningLevelName
        fieldValidatorInstance = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator stringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // With preserve, spaces and line breaks inside the warning level name are kept as written
        // instead of being collapsed or trimmed.
        stringValidator.setWhiteSpace("preserve");
        fieldValidatorInstance.setValidator(stringValidator);
        descriptor.setValidator(fieldValidatorInstance);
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
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor; StatisticsGroup extends no other mapped type.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity descriptor
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to StatisticsGroup, the class whose method references the handlers
        // above call.
        return nl.ixvodex.fews.castor.pi.StatisticsGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no fixed prefix is asked for when marshalling.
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
        // The descriptor serves as its own TypeValidator, so validating a StatisticsGroup runs the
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
        // The element name the class is written under and matched against.
        return xmlName;
    }

}
