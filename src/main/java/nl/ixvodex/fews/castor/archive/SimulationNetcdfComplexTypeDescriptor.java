/*
 * Builds, in its constructor, the Castor XML mapping for SimulationNetcdfComplexType as one
 * ordered sequence of elements: relativeFilePath, valueType, sourceId, startTime, endTime, any
 * number of header elements and statistics. Each element gets a field descriptor, a handler built
 * from the bound class's getter and setter (or adder), and a validator for occurrence and string
 * rules. The desc, handler and fieldValidator locals are reused field by field, so each field's
 * setup must finish before the next field starts. The getters only return the fixed class, name
 * and namespace that Castor reads when it marshals, unmarshals or validates.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class SimulationNetcdfComplexTypeDescriptor: the fields and schema names of ObservedNetcdfComplexTypeDescriptor
 * without timeSeriesType, areaId and creationTime (a simulation holds them once, in its simulationMetaData).
 */
public class SimulationNetcdfComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    
    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String nsPrefix;
    
    /**
     * Each element descriptor below is given this same URI, so the type and its child elements
     * share one namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    
    private java.lang.String xmlName = "SimulationNetcdfComplexType";
    
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public SimulationNetcdfComplexTypeDescriptor() {
        super();
        // With a sequence compositor, the child elements are expected in the order their
        // descriptors are added below, so reordering the blocks changes the accepted XML.
        setCompositorAsSequence();
        // Typed as the general FieldHandler so the same variable can hold the plain,
        // enum-wrapping, new-instance and list handlers used below.
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _relativeFilePath
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_relativeFilePath", "relativeFilePath", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(SimulationNetcdfComplexType::getRelativeFilePath,
                SimulationNetcdfComplexType::setRelativeFilePath);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Together with minOccurs 1 below, a simulation without a relativeFilePath element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _relativeFilePath
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only a minimum length is set, so an empty path is rejected but there is no upper
            // length limit, unlike sourceId.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _valueType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.types.ValueType.class, "_valueType", "valueType", org.exolab.castor.xml.NodeType.Element);
        // This getter/setter handler is not installed directly; it is wrapped on the next
        // statement.
        handler = new XmlFieldGetterSetter(SimulationNetcdfComplexType::getValueType,
                SimulationNetcdfComplexType::setValueType);
        
        // The EnumFieldHandler sits in front of the getter/setter, so the element text is
        // converted to and from the ValueType enum rather than passed on as a plain string.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.archive.types.ValueType.class, handler);
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _valueType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is added; the allowed values come from the ValueType enum through the
        // handler above.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(SimulationNetcdfComplexType::getSourceId,
                SimulationNetcdfComplexType::setSourceId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Unlike the fields around it, sourceId is never marked required and gets no minOccurs, so
        // the element may be left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _sourceId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length range example: "" fails, a 64-character id passes, a 65-character id fails;
            // this only applies when sourceId is present.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _startTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DateTimeComplexType.class, "_startTime", "startTime", org.exolab.castor.xml.NodeType.Element);
        // The third argument, DateTimeComplexType::new, gives the handler a way to create the
        // nested startTime object, which the plain string handlers do not need.
        handler = new XmlFieldGetterSetterNewInstance(SimulationNetcdfComplexType::getStartTime,
                SimulationNetcdfComplexType::setStartTime, nl.ixvodex.fews.castor.archive.DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _startTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // startTime and endTime are both required with minOccurs 1, so a simulation must carry its
        // time span.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _endTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DateTimeComplexType.class, "_endTime", "endTime", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(SimulationNetcdfComplexType::getEndTime,
                SimulationNetcdfComplexType::setEndTime, nl.ixvodex.fews.castor.archive.DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _endTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _headerList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.ContentHeaderComplexType.class, "_headerList", "header", org.exolab.castor.xml.NodeType.Element);
        // A list handler: getHeader reads the whole list for marshalling, and addHeader appends
        // one ContentHeaderComplexType per header element while unmarshalling, each created
        // through ContentHeaderComplexType::new.
        handler = new XmlListFieldHandler<SimulationNetcdfComplexType, nl.ixvodex.fews.castor.archive.ContentHeaderComplexType>(SimulationNetcdfComplexType::getHeader,
                SimulationNetcdfComplexType::addHeader, nl.ixvodex.fews.castor.archive.ContentHeaderComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _headerList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 means a simulation with no header elements at all is still valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _statistics
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.StatisticsComplexType.class, "_statistics", "statistics", org.exolab.castor.xml.NodeType.Element);
        // statistics is not marked required and its validator sets no occurrence or type rules, so
        // it is optional.
        handler = new XmlFieldGetterSetterNewInstance(SimulationNetcdfComplexType::getStatistics,
                SimulationNetcdfComplexType::setStatistics, nl.ixvodex.fews.castor.archive.StatisticsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _statistics
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This is the last field, so the reused desc and fieldValidator end up holding the
        // statistics setup when the constructor returns.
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }
    
    /**
     * Method getExtends.
     * 
     * @return null, the described class extends no other described
     * class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }
    
    /**
     * Method getIdentity.
     * 
     * @return the identity field, if any.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // Castor uses this class when it creates and fills objects from simulation XML with this
        // descriptor.
        return nl.ixvodex.fews.castor.archive.SimulationNetcdfComplexType.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null and the descriptor sets no
        // namespace prefix of its own.
        return nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }
    
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own validator, so validation checks the field validators
        // registered in the constructor.
        return this;
    }
    
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }
    
}
