/*
 * Sets up, once in the constructor, the Castor mapping for TimeSeriesParameterComplexType. It
 * registers eight field descriptors in sequence order: attributes id and parameterGroup, then
 * elements name, shortName, parameterType, unit, displayUnit and usesDatum. Each descriptor pairs
 * a handler, built from the bean's method references, with a FieldValidator. Only id,
 * parameterType and unit are marked required and given minOccurs 1; the rest are optional. The
 * overridden getters return fixed class-level metadata: the Java class, the XML name and the
 * namespace URI. Prefix, identity, extends and access mode are all null.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class TimeSeriesParameterComplexTypeDescriptor.
 */
public class TimeSeriesParameterComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Assigned in the constructor and returned by getNameSpaceURI. Each element descriptor sets
     * the same URI on itself, but the two attribute descriptors do not.
     */
    private java.lang.String nsURI;
    /**
     * Set to the schema type name and returned by getXMLName.
     */
    private java.lang.String xmlName;
    /**
     * Never assigned in this class, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesParameterComplexTypeDescriptor() {
        // The superclass constructor runs before any descriptor is added, so addFieldDescriptor
        // has its collections ready.
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "TimeSeriesParameterComplexType";
        
        // Reused for every field and reassigned before each use. A handler belongs only to the
        // descriptor it is set on.
        org.exolab.castor.mapping.FieldHandler    handler;
        org.exolab.castor.xml.FieldValidator      typeValidator;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Reused for each field. The descriptor already passed to addFieldDescriptor stays
        // registered after this variable moves on to the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        
        //-- initialize attribute descriptors
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "id"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getId, TimeSeriesParameterComplexType::setId)); 
            fieldDescriptor.setHandler(handler);
            // Required is the descriptor flag. The validator's minOccurs(1) below is what
            // validation checks, and id sets both.
            fieldDescriptor.setRequired(true);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _id
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            typeValidator.setMinOccurs(1);
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              // "preserve" leaves the attribute text as given, with no whitespace normalising
              // before validation.
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            // The validator is attached after addFieldDescriptor. This still takes effect because
            // the registered object is the same instance.
            fieldDescriptor.setValidator(typeValidator);
        }
        
        // Optional attribute: no required flag and no minOccurs, so a missing parameterGroup
        // passes validation.
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterGroup", "parameterGroup", org.exolab.castor.xml.NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "parameterGroup"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getParameterGroup, TimeSeriesParameterComplexType::setParameterGroup)); 
            fieldDescriptor.setHandler(handler);
            // Unlike the element descriptors, no namespace URI is set on this attribute
            // descriptor.
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _parameterGroup
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        //-- initialize element descriptors
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Element);
        // The name element is optional, with no required flag or minOccurs, as are shortName and
        // displayUnit.
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "name"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getName, TimeSeriesParameterComplexType::setName)); 
            fieldDescriptor.setHandler(handler);
            // Elements are matched in the same namespace as the class, the value held in nsURI.
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _name
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shortName", "shortName", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "shortname"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getShortName, TimeSeriesParameterComplexType::setShortName)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _shortName
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum.class, "_parameterType", "parameterType", org.exolab.castor.xml.NodeType.Element);
        {
             //-- generate "parametertype"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getParameterType, TimeSeriesParameterComplexType::setParameterType)); 
            // EnumFieldHandler wraps the plain getter/setter handler so that Castor converts
            // between the element text and ParameterTypeEnum values.
            fieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum.class, handler));
            fieldDescriptor.setImmutable(true);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            // Together with minOccurs(1) below, a missing parameterType fails validation.
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _parameterType
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            // No StringValidator is attached here, because the value is an enum rather than free
            // text.
            typeValidator.setMinOccurs(1);
            fieldDescriptor.setValidator(typeValidator);
        }
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "unit"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getUnit, TimeSeriesParameterComplexType::setUnit)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            // unit is required, while displayUnit below is optional, so a parameter can be valid
            // with only a unit.
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _unit
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            typeValidator.setMinOccurs(1);
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayUnit", "displayUnit", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "displayunit"
             handler = (new XmlFieldGetterSetter(TimeSeriesParameterComplexType::getDisplayUnit, TimeSeriesParameterComplexType::setDisplayUnit)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _displayUnit
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        // The field type is primitive boolean, so absence has to come from the presence methods,
        // not from a null.
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_usesDatum", "usesDatum", org.exolab.castor.xml.NodeType.Element);
        { //-- local scope
             //-- generate "usesdatum"
             handler = (new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesParameterComplexType::getUsesDatum, TimeSeriesParameterComplexType::hasUsesDatum, TimeSeriesParameterComplexType::setUsesDatum, TimeSeriesParameterComplexType::deleteUsesDatum)); 
            // This handler takes getUsesDatum, hasUsesDatum, setUsesDatum and deleteUsesDatum.
            // Castor can then tell a missing usesDatum element from an explicit false.
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _usesDatum
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              // A BooleanValidator with default settings. No whitespace rule is set, unlike the
              // string fields.
              org.exolab.castor.xml.validators.BooleanValidator typeValidator2 = new org.exolab.castor.xml.validators.BooleanValidator();
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
    } //-- nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends element defined in the XML Schema
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base class descriptor, so inheritance adds no fields to the eight registered in the
        // constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null, because identity is never assigned.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to TimeSeriesParameterComplexType, whose method references the
        // handlers use.
        return nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no prefix is given for marshalling.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns the descriptor itself, which works as the TypeValidator for the whole class.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the type name set in the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
