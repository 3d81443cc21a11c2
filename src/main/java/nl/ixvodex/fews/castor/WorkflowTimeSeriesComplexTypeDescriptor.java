/*
 * Tells Castor how WorkflowTimeSeriesComplexType maps to XML: the constructor registers one field
 * descriptor per bean field, each with its element name, a handler built from the bean's method
 * references, and a validator holding that field's facets. Castor relies on these descriptors to
 * marshal, unmarshal and validate the bean, so the required flags, minOccurs values, length limits
 * and pattern set here are the rules behind the bean's validate and isValid. Every element uses
 * the same namespace and sits in a sequence. The overridden methods report the class, XML name and
 * namespace back to Castor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;

/**
 * Class WorkflowTimeSeriesComplexTypeDescriptor.
 */
public class WorkflowTimeSeriesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowTimeSeriesComplexTypeDescriptor() {
        super();
        // Every field descriptor below sets this same namespace, so child elements are expected in
        // the namespace of the enclosing type.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WorkflowTimeSeriesComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // With the sequence compositor set above, the order of the addFieldDescriptor calls below
        // is the expected order of child elements; these three locals are reused for each field,
        // so every block must assign all three before registering.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp       = null;
        org.exolab.castor.mapping.FieldHandler            handler    = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _fileNamePrefix
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePrefix", "fileNamePrefix", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so the field is flagged immutable and its value is
        // always set whole through the setter.
        temp.setImmutable(true);
        // Castor reaches the field only through this getter and setter pair; because they are
        // method references, renaming a bean method becomes a compile error here.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowTimeSeriesComplexType::getFileNamePrefix,
                WorkflowTimeSeriesComplexType::setFileNamePrefix);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _fileNamePrefix
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // fileNamePrefix is not required, but when present it needs at least one character; with
          // whitespace preserved, a single space counts as length 1 and passes.
          typeValidator.setMinLength(1);
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _properties
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // The third argument, the PropertiesComplexType constructor, lets the handler create a new
        // nested object when the element is read.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowTimeSeriesComplexType::getProperties,
                WorkflowTimeSeriesComplexType::setProperties, PropertiesComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _properties
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty FieldValidator adds no minimum count and no type facets, so the properties
        // element may be absent.
        temp.setValidator(fieldValidator);
        
        //-- _areaId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowTimeSeriesComplexType::getAreaId,
                WorkflowTimeSeriesComplexType::setAreaId);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // areaId is one of two required elements; setRequired here and setMinOccurs(1) below make
        // an object without it fail validation.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _areaId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setMinLength(1);
          // Length must be 1 to 64 characters counted as given, since whitespace is preserved: 64
          // characters pass, 65 fail, as does an empty value.
          typeValidator.setMaxLength(64);
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _sourceId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowTimeSeriesComplexType::getSourceId,
                WorkflowTimeSeriesComplexType::setSourceId);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        // sourceId shares the 1 to 64 length facets with areaId but is not required, so it may be
        // left null.
        addFieldDescriptor(temp);
        
        //-- validation code for: _sourceId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _idMapId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowTimeSeriesComplexType::getIdMapId,
                WorkflowTimeSeriesComplexType::setIdMapId);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _idMapId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setMaxLength(255);
          typeValidator.setWhiteSpace("preserve");
          // No minimum length is set, yet this pattern needs at least one character: a single
          // non-whitespace character, or a value whose first and last characters are
          // non-whitespace. So a and a b pass while a value with a leading or trailing space
          // fails; 255 characters is the upper bound.
          typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _dataSetPeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DataSetPeriodStringType.class, "_dataSetPeriod", "dataSetPeriod", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetter _dataSetPeriodGetterSetterHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                WorkflowTimeSeriesComplexType::getDataSetPeriod, WorkflowTimeSeriesComplexType::setDataSetPeriod);
        // The plain getter and setter are wrapped in an EnumFieldHandler for
        // DataSetPeriodStringType, which converts between the enum value and the element text.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(DataSetPeriodStringType.class, _dataSetPeriodGetterSetterHandler);
        temp.setHandler(handler);
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _dataSetPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        
        //-- _relativePeriod
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // Like properties, relativePeriod and ncMetaData are optional nested elements created
        // through their constructors and carry no facets.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowTimeSeriesComplexType::getRelativePeriod,
                WorkflowTimeSeriesComplexType::setRelativePeriod, RelativePeriodComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _relativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        
        //-- _ncMetaData
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(NcMetaDataComplexType.class, "_ncMetaData", "ncMetaData", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowTimeSeriesComplexType::getNcMetaData,
                WorkflowTimeSeriesComplexType::setNcMetaData, NcMetaDataComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _ncMetaData
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        
        //-- _includeComments
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_includeComments", "includeComments", org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE means a primitive boolean, which cannot hold null, so the handler also gets
        // hasIncludeComments and deleteIncludeComments, which expose the bean's _has_ flag that
        // separates an explicit value from the default true.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowTimeSeriesComplexType::getIncludeComments,
                WorkflowTimeSeriesComplexType::hasIncludeComments, WorkflowTimeSeriesComplexType::setIncludeComments,
                WorkflowTimeSeriesComplexType::deleteIncludeComments);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _includeComments
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          // No fixed value is set on the BooleanValidator, so both true and false pass.
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _includeFlags
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_includeFlags", "includeFlags", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as includeComments; all four method references must name
        // the includeFlags members, or one flag would be read and another written.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowTimeSeriesComplexType::getIncludeFlags,
                WorkflowTimeSeriesComplexType::hasIncludeFlags, WorkflowTimeSeriesComplexType::setIncludeFlags,
                WorkflowTimeSeriesComplexType::deleteIncludeFlags);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _includeFlags
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _includeTimeSeriesProperties
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_includeTimeSeriesProperties", "includeTimeSeriesProperties", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowTimeSeriesComplexType::getIncludeTimeSeriesProperties,
                WorkflowTimeSeriesComplexType::hasIncludeTimeSeriesProperties,
                WorkflowTimeSeriesComplexType::setIncludeTimeSeriesProperties,
                WorkflowTimeSeriesComplexType::deleteIncludeTimeSeriesProperties);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _includeTimeSeriesProperties
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _verifyExportedTimeSeries
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_verifyExportedTimeSeries", "verifyExportedTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern again, but the bean default for this switch is false
        // rather than true.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowTimeSeriesComplexType::getVerifyExportedTimeSeries,
                WorkflowTimeSeriesComplexType::hasVerifyExportedTimeSeries,
                WorkflowTimeSeriesComplexType::setVerifyExportedTimeSeries,
                WorkflowTimeSeriesComplexType::deleteVerifyExportedTimeSeries);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _verifyExportedTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          org.exolab.castor.xml.validators.BooleanValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _workflowId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowTimeSeriesComplexType::getWorkflowId,
                WorkflowTimeSeriesComplexType::setWorkflowId);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // workflowId is the second required element, enforced by setRequired here and
        // setMinOccurs(1) below.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        
        //-- validation code for: _workflowId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // Unlike the other ids, workflowId has no length or pattern facets, so only its presence
          // is enforced.
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _timeSeriesList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // The list is read back through getTimeSeries and filled one entry at a time through
        // addTimeSeries, with the TimeSeriesFilterComplexType constructor supplying each new entry
        // while reading.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<WorkflowTimeSeriesComplexType, TimeSeriesFilterComplexType>(WorkflowTimeSeriesComplexType::getTimeSeries,
                WorkflowTimeSeriesComplexType::addTimeSeries, TimeSeriesFilterComplexType::new);
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        
        //-- validation code for: _timeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 with no maximum: any number of timeSeries elements is accepted, including
        // none.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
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
        // Returns null: no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null because WorkflowTimeSeriesComplexType extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and the class has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class being described by this ClassDescriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never set, so no prefix is reported and only the namespace URI from the
        // constructor applies.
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
        // The descriptor serves as its own class-level TypeValidator, which is how the per-field
        // validators registered in the constructor come into play when the bean is validated.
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
        // Returns the type name set in the constructor as the XML name.
        return xmlName;
    }

}
