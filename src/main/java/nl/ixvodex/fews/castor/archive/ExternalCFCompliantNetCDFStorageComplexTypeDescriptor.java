/*
 * Describes to the Castor XML framework how an ExternalCFCompliantNetCDFStorageComplexType maps to
 * and from XML in the archive namespace. The constructor registers one field descriptor per
 * attribute or child element, in the order the sequence expects. Each descriptor gets a handler
 * that reads and writes the bound object through method references, plus a validator for
 * occurrence and value limits. During marshalling, unmarshalling and validation, Castor asks the
 * overridden getters for the Java class, XML name, namespace and validator. nsURI and xmlName are
 * set once in the constructor, while nsPrefix and identity are not assigned in this class and so
 * stay null.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Class ExternalCFCompliantNetCDFStorageComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class ExternalCFCompliantNetCDFStorageComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace URI reported by getNameSpaceURI; the element descriptors below repeat the same
     * literal on each field, so a change here must be made there too.
     */
    private java.lang.String nsURI;
    /**
     * Element or type name reported by getXMLName; set once in the constructor and never changed
     * afterwards.
     */
    private java.lang.String xmlName;
    /**
     * Not assigned anywhere in this class, so getIdentity returns null and the type is treated as
     * having no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalCFCompliantNetCDFStorageComplexTypeDescriptor() {
        // The superclass must be initialised first, because every addFieldDescriptor call below
        // stores into state that it owns.
        super();
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "ExternalCFCompliantNetCDFStorageComplexType";
        // Declares the child elements as a sequence, so the order of the addFieldDescriptor calls
        // for elements is the order expected in the XML.
        setCompositorAsSequence();
        // One variable is reused for every field; each block assigns a fresh FieldValidator before
        // attaching it, so validators are never shared between fields.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize attribute descriptors

        //-- _id
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id value is a plain String, so the handler sets a new value instead of changing an
        // existing one in place.
        desc.setImmutable(true);
        // The handler reads and writes the id through the bound object's getId and setId method
        // references.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getId),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setId)));
        // Marks id as mandatory; together with the minimum occurrence of 1 below, an object or
        // document without an id fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
        // An id must be 1 to 64 characters long: an empty id fails, and so does a 65-character id.
        typeValidator2.setMinLength(1);
        typeValidator2.setMaxLength(64);
        // With preserve, leading and trailing spaces are kept and count toward the length limit,
        // so " a" is two characters.
        typeValidator2.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator2);
        desc.setValidator(fieldValidator);
        //-- _enabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_enabled", "enabled", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        // Binds the enabled attribute to getEnabled and setEnabled on the bound object; the value
        // is kept as text, not as a boolean.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getEnabled),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setEnabled)));
        // Unlike id, enabled is not marked required, so the attribute may be left out.
        addFieldDescriptor(desc);
    
        //-- validation code for: _enabled
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Only whitespace handling is set for enabled, so no minimum or maximum length applies to
        // it.
        org.exolab.castor.xml.validators.StringValidator typeValidator3 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator3.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator3);
        desc.setValidator(fieldValidator);

        //-- initialize element descriptors

        //-- _externalCFCompliantNetCDFStorageComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice.class, "_externalCFCompliantNetCDFStorageComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, the constructor reference creates a new choice object if the getter
        // returns none, and the setter then stores it on the parent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getExternalCFCompliantNetCDFStorageComplexTypeChoice),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setExternalCFCompliantNetCDFStorageComplexTypeChoice),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice::new)));
        // As a container, the choice's children are read and written inline under this element
        // instead of inside a wrapper element.
        desc.setContainer(true);
        // The child descriptor supplies the field layout of the choice, so this descriptor does
        // not list the alternatives itself.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoiceDescriptor());
        // The choice is mandatory; an object with no alternative set fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _externalCFCompliantNetCDFStorageComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _layerLocationPrefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_layerLocationPrefix", "layerLocationPrefix", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getLayerLocationPrefix),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setLayerLocationPrefix)));
        // Child elements are qualified with the archive namespace; an element in another namespace
        // will not match this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _layerLocationPrefix
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator4 = new org.exolab.castor.xml.validators.StringValidator();
        // When present, the prefix must be 1 to 64 characters long, checked the same way as the
        // id.
        typeValidator4.setMinLength(1);
        typeValidator4.setMaxLength(64);
        typeValidator4.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator4);
        desc.setValidator(fieldValidator);
        //-- _attributeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.AttributeComplexType.class, "_attributeList", "attribute", org.exolab.castor.xml.NodeType.Element);
        // Lists are read with getAttribute and grown one item at a time with addAttribute, and the
        // constructor reference creates each new item while unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType, nl.ixvodex.fews.castor.archive.AttributeComplexType>((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getAttribute),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::addAttribute),
                      (nl.ixvodex.fews.castor.archive.AttributeComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Multivalued lets the attribute element repeat; the minimum of zero below means the list
        // may also be empty.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _attributeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _timeSeriesType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType.class, "_timeSeriesType", "timeSeriesType", org.exolab.castor.xml.NodeType.Element);
        // This plain getter/setter pair handles the enum value itself and is wrapped by an enum
        // handler before being attached.
        org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getTimeSeriesType),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setTimeSeriesType));
        // EnumFieldHandler converts between the element text and NetcdfStorageTimeSeriesType, so
        // text that is not a value of that enum cannot be stored in this field.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // timeSeriesType is mandatory, with a minimum occurrence of 1.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _timeSeriesType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _forecastTimeDateTimePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_forecastTimeDateTimePattern", "forecastTimeDateTimePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getForecastTimeDateTimePattern),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setForecastTimeDateTimePattern)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _forecastTimeDateTimePattern
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator5 = new org.exolab.castor.xml.validators.StringValidator();
        // The date-time pattern must not be empty but has no upper length limit, unlike the
        // 64-character fields.
        typeValidator5.setMinLength(1);
        typeValidator5.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator5);
        desc.setValidator(fieldValidator);
        //-- _dataFolderFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType.class, "_dataFolderFilter", "dataFolderFilter", org.exolab.castor.xml.NodeType.Element);
        // The filter object is created on demand during unmarshalling through the constructor
        // reference and then passed to setDataFolderFilter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getDataFolderFilter),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setDataFolderFilter),
                      (nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _dataFolderFilter
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator sets no minimum occurrence, so dataFolderFilter may be omitted.
        desc.setValidator(fieldValidator);
        //-- _fileNameFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.FileNameFilterConstraintsComplexType.class, "_fileNameFilter", "fileNameFilter", org.exolab.castor.xml.NodeType.Element);
        // Handled like dataFolderFilter: it is optional and a new
        // FileNameFilterConstraintsComplexType is made for each occurrence read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getFileNameFilter),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setFileNameFilter),
                      (nl.ixvodex.fews.castor.archive.FileNameFilterConstraintsComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _fileNameFilter
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _maxAllowedUniqueAttributeValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxAllowedUniqueAttributeValues", "maxAllowedUniqueAttributeValues", org.exolab.castor.xml.NodeType.Element);
        // The has and delete method references let Castor tell an unset value from a set one and
        // clear it, so a missing element is left unset rather than read as 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getMaxAllowedUniqueAttributeValues),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::hasMaxAllowedUniqueAttributeValues),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setMaxAllowedUniqueAttributeValues),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::deleteMaxAllowedUniqueAttributeValues)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _maxAllowedUniqueAttributeValues
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.IntValidator typeValidator6 = new org.exolab.castor.xml.validators.IntValidator();
        // When present, the value must be at least 1: 0 or -5 fail validation, while 1 passes.
        typeValidator6.setMinInclusive(1);
        fieldValidator.setValidator(typeValidator6);
        desc.setValidator(fieldValidator);
        //-- _alwaysExcludedAttributeIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_alwaysExcludedAttributeIdList", "alwaysExcludedAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // String lists need no factory, so only the getter and the add method are passed to the
        // list handler.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType, java.lang.String>((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getAlwaysExcludedAttributeId),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::addAlwaysExcludedAttributeId)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _alwaysExcludedAttributeIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        org.exolab.castor.xml.validators.StringValidator typeValidator7 = new org.exolab.castor.xml.validators.StringValidator();
        // Each excluded id, when any are given, must be 1 to 64 characters, the same rule as the
        // object's own id.
        typeValidator7.setMinLength(1);
        typeValidator7.setMaxLength(64);
        typeValidator7.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator7);
        desc.setValidator(fieldValidator);
        //-- _alwaysIncludedAttributeIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_alwaysIncludedAttributeIdList", "alwaysIncludedAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Mirrors the excluded-id list, with the same zero-or-more occurrence and 1 to 64
        // character limit on each entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType, java.lang.String>((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getAlwaysIncludedAttributeId),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::addAlwaysIncludedAttributeId)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _alwaysIncludedAttributeIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        org.exolab.castor.xml.validators.StringValidator typeValidator8 = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator8.setMinLength(1);
        typeValidator8.setMaxLength(64);
        typeValidator8.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator8);
        desc.setValidator(fieldValidator);
        //-- _attributeMapping
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.AttributeMappingComplexType.class, "_attributeMapping", "attributeMapping", org.exolab.castor.xml.NodeType.Element);
        // A new AttributeMappingComplexType is created when the element is read and stored through
        // setAttributeMapping.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getAttributeMapping),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::setAttributeMapping),
                      (nl.ixvodex.fews.castor.archive.AttributeMappingComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // attributeMapping is mandatory, with a minimum occurrence of 1, unlike the optional
        // filters before it.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    
        //-- validation code for: _attributeMapping
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _locationAliasesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.LocationAliasesComplexType.class, "_locationAliasesList", "locationAliases", org.exolab.castor.xml.NodeType.Element);
        // locationAliases may repeat or be absent; each occurrence becomes a new
        // LocationAliasesComplexType appended through addLocationAliases.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType, nl.ixvodex.fews.castor.archive.LocationAliasesComplexType>((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getLocationAliases),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::addLocationAliases),
                      (nl.ixvodex.fews.castor.archive.LocationAliasesComplexType::new)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _locationAliasesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _observedDataWithForecastTimeFileNamePatternList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedDataWithForecastTimeFileNamePatternList", "observedDataWithForecastTimeFileNamePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // File-name patterns are collected one string at a time through
        // addObservedDataWithForecastTimeFileNamePattern.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType, java.lang.String>((nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::getObservedDataWithForecastTimeFileNamePattern),
                      (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType::addObservedDataWithForecastTimeFileNamePattern)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
    
        //-- validation code for: _observedDataWithForecastTimeFileNamePatternList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        org.exolab.castor.xml.validators.StringValidator typeValidator9 = new org.exolab.castor.xml.validators.StringValidator();
        // Each pattern must be at least one character long and has no maximum length.
        typeValidator9.setMinLength(1);
        typeValidator9.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator9);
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
    @SuppressWarnings("unchecked")
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null means this descriptor sets no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends/inherits property for this class.
     */
    @SuppressWarnings("unchecked")
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null because this descriptor names no base descriptor whose fields it would add
        // to its own.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @SuppressWarnings("unchecked")
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null here, since identity is never assigned in this class.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java Class represented by this descriptor.
     */
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass(
    ) {
        // Castor uses this class to create and recognise the objects that this descriptor maps.
        return nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @SuppressWarnings("unchecked")
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns nsPrefix, which nothing in this class assigns, so it is null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @SuppressWarnings("unchecked")
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace stored by the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @SuppressWarnings("unchecked")
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own validator, which applies the per-field validators
        // attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @SuppressWarnings("unchecked")
    public java.lang.String getXMLName(
    ) {
        // Returns the name stored by the constructor, which must match the element or type name
        // used in the XML.
        return xmlName;
    }

}
