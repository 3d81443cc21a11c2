/*
 * Tells the Castor XML framework how ExportTimeSeriesActivityComplexType maps to and from XML
 * elements in its namespace. The constructor builds one field descriptor for each of the fourteen
 * child elements, pairs it with a handler that calls the type's accessors and a FieldValidator,
 * and registers them in sequence order. Strings carry whitespace, length and pattern facets,
 * primitive booleans use handlers that also carry whether a value was set, the ensemble member
 * format goes through an enum handler, and the nested types get constructor references. The
 * overridden getters then give the marshaller, unmarshaller and validator the namespace, element
 * name and Java class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportTimeSeriesActivityComplexTypeDescriptor.
 * 
 */
public class ExportTimeSeriesActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace of the type, set once in the constructor and returned by getNameSpaceURI; each
     * field descriptor below is given the same URI, so the child elements are qualified in the
     * same namespace as the type.
     */
    private java.lang.String nsURI;
    /**
     * Element name for this type, set in the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;
    /**
     * Not assigned in this class, so getIdentity returns null and no field acts as the type's
     * identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportTimeSeriesActivityComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ExportTimeSeriesActivityComplexType";
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order. Moving a block changes where that element is expected and written.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor temp;
        // Shared by all the blocks below. Each block assigns a new FieldValidator before attaching
        // it, so no two fields end up with the same validator object.
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- Initialize fields

        //-- _description
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            // The arguments are the Java type, the Java field name, the XML element name and the
            // node kind. NodeType.Element makes description a child element rather than an
            // attribute.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
            // Flags the String value as immutable, so a new value is stored through setDescription
            // instead of an existing object being changed.
            desc.setImmutable(true);
            // The handler reads and writes through the getter and setter references, so the
            // private field itself is not accessed by the descriptor.
            org.exolab.castor.xml.XmlFieldGetterSetter fgs = new org.exolab.castor.xml.XmlFieldGetterSetter(ExportTimeSeriesActivityComplexType::getDescription, ExportTimeSeriesActivityComplexType::setDescription);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Single-valued, and with no setRequired call, unlike exportFile, so description may
            // be left out.
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _description
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Preserve keeps the text exactly as written, with no trimming or collapsing.
                // Description has no length or pattern facet, so any text passes.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _exportFile
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            // Same String mapping as description, but the constraints below make this element
            // mandatory and restrict its text.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportFile", "exportFile", org.exolab.castor.xml.NodeType.Element);
            desc.setImmutable(true);
            org.exolab.castor.xml.XmlFieldGetterSetter fgs = new org.exolab.castor.xml.XmlFieldGetterSetter(ExportTimeSeriesActivityComplexType::getExportFile, ExportTimeSeriesActivityComplexType::setExportFile);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Together with minOccurs 1 below, an instance with no export file fails validation.
            desc.setRequired(true);
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _exportFile
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Up to 255 characters are allowed, so a 256-character value fails validation.
                typeValidator.setMaxLength(255);
                // Because whitespace is preserved, leading or trailing spaces reach the pattern
                // check below instead of being stripped first.
                typeValidator.setWhiteSpace("preserve");
                // Accepts either a single non-whitespace character or text that both starts and
                // ends with non-whitespace. For example, x and out.csv pass, while a lone space,
                // or out.csv with a trailing space, fails.
                typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _exportBinFile
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // Boolean.TYPE is the primitive boolean, which cannot be null, so whether the element
            // was present is carried separately by the handler below.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_exportBinFile", "exportBinFile", org.exolab.castor.xml.NodeType.Element);
            // The four references are passed in this order: getter, has-check, setter and delete.
            // The has-check and delete carry whether a value was set, which a primitive value
            // alone cannot show.
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getExportBinFile, ExportTimeSeriesActivityComplexType::hasExportBinFile, ExportTimeSeriesActivityComplexType::setExportBinFile, ExportTimeSeriesActivityComplexType::deleteExportBinFile);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            // No required flag or minimum occurrence is set in this block, so exportBinFile is
            // optional.
            addFieldDescriptor(desc);
        
            //-- validation code for: _exportBinFile
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                // Only a boolean type check is attached, with no further facets.
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _ignoreRunPeriod
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // Same optional primitive boolean pattern as exportBinFile, with get, has, set and
            // delete references and a boolean check only.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreRunPeriod", "ignoreRunPeriod", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getIgnoreRunPeriod, ExportTimeSeriesActivityComplexType::hasIgnoreRunPeriod, ExportTimeSeriesActivityComplexType::setIgnoreRunPeriod, ExportTimeSeriesActivityComplexType::deleteIgnoreRunPeriod);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _ignoreRunPeriod
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _includeThresholds
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean whose presence is tracked through hasIncludeThresholds
            // and deleteIncludeThresholds.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeThresholds", "includeThresholds", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getIncludeThresholds, ExportTimeSeriesActivityComplexType::hasIncludeThresholds, ExportTimeSeriesActivityComplexType::setIncludeThresholds, ExportTimeSeriesActivityComplexType::deleteIncludeThresholds);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _includeThresholds
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _allowLocationSelection
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean handled the same way as the flags above it. Its place
            // in the sequence falls between includeThresholds and ensembleMemberFormat.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowLocationSelection", "allowLocationSelection", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getAllowLocationSelection, ExportTimeSeriesActivityComplexType::hasAllowLocationSelection, ExportTimeSeriesActivityComplexType::setAllowLocationSelection, ExportTimeSeriesActivityComplexType::deleteAllowLocationSelection);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _allowLocationSelection
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _ensembleMemberFormat
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.XmlFieldGetterSetter fgs;
            org.exolab.castor.mapping.FieldHandler fieldHandler;
            // The declared type is the enum string type rather than String, so the field holds
            // enum constants, not raw text.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType.class, "_ensembleMemberFormat", "ensembleMemberFormat", org.exolab.castor.xml.NodeType.Element);
            fgs = new org.exolab.castor.xml.XmlFieldGetterSetter(ExportTimeSeriesActivityComplexType::getEnsembleMemberFormat, ExportTimeSeriesActivityComplexType::setEnsembleMemberFormat) ;
            // EnumFieldHandler wraps the plain getter/setter handler and converts between the
            // element text and EnsembleMemberFormatValueTypeEnumStringType, so the accessors work
            // with enum values while the XML carries text.
            fieldHandler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.EnsembleMemberFormatValueTypeEnumStringType.class, fgs);
            // The converting wrapper is installed, not fgs itself, so the enum-typed setter
            // receives a converted value.
            desc.setHandler(fieldHandler);
            desc.setImmutable(true);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _ensembleMemberFormat
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // No type validator is attached and no minimum occurrence is set, so the element is
            // optional and its value is checked only by the enum conversion.
            desc.setValidator(fieldValidator);
        }

        //-- _timeSeriesSetsList
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.mapping.FieldHandler fieldHandler;
            // The Java field _timeSeriesSetsList maps to repeated timeSeriesSets elements, each
            // one a TimeSeriesSetsWithConstraintsComplexType.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType.class, "_timeSeriesSetsList", "timeSeriesSets", org.exolab.castor.xml.NodeType.Element);
            // The list handler gets three references: the list getter, addTimeSeriesSets to append
            // each parsed element, and a constructor reference that creates a new item for each
            // element.
            fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<ExportTimeSeriesActivityComplexType, nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType>(ExportTimeSeriesActivityComplexType::getTimeSeriesSets, ExportTimeSeriesActivityComplexType::addTimeSeriesSets, TimeSeriesSetsWithConstraintsComplexType::new);
            desc.setHandler(fieldHandler);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setRequired(true);
            // Multivalued, so each timeSeriesSets element read is appended rather than replacing
            // the previous one.
            desc.setMultivalued(true);
            addFieldDescriptor(desc);
        
            //-- validation code for: _timeSeriesSetsList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // At least one element is required. An empty list fails validation, and since no
            // maximum is set, one, two or twenty elements all pass.
            fieldValidator.setMinOccurs(1);
            desc.setValidator(fieldValidator);
        }

        //-- _omitMissingValues
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean. Its handler references follow the get, has, set and
            // delete order used for every boolean here.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_omitMissingValues", "omitMissingValues", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getOmitMissingValues, ExportTimeSeriesActivityComplexType::hasOmitMissingValues, ExportTimeSeriesActivityComplexType::setOmitMissingValues, ExportTimeSeriesActivityComplexType::deleteOmitMissingValues);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _omitMissingValues
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _omitEmptyTimeSeries
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean with a boolean check only and no required flag.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_omitEmptyTimeSeries", "omitEmptyTimeSeries", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getOmitEmptyTimeSeries, ExportTimeSeriesActivityComplexType::hasOmitEmptyTimeSeries, ExportTimeSeriesActivityComplexType::setOmitEmptyTimeSeries, ExportTimeSeriesActivityComplexType::deleteOmitEmptyTimeSeries);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _omitEmptyTimeSeries
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _omitEmptyFiles
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean. It sits after omitEmptyTimeSeries and before
            // forecastSelectionPeriod in the sequence.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_omitEmptyFiles", "omitEmptyFiles", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getOmitEmptyFiles, ExportTimeSeriesActivityComplexType::hasOmitEmptyFiles, ExportTimeSeriesActivityComplexType::setOmitEmptyFiles, ExportTimeSeriesActivityComplexType::deleteOmitEmptyFiles);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _omitEmptyFiles
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _forecastSelectionPeriod
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.mapping.FieldHandler fieldHandler;
            // A nested complex element: its value is a RelativePeriodComplexType object rather
            // than simple text.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_forecastSelectionPeriod", "forecastSelectionPeriod", org.exolab.castor.xml.NodeType.Element);
            // Besides the getter and setter, RelativePeriodComplexType::new lets the handler
            // create the object to fill when the element is read.
            fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportTimeSeriesActivityComplexType::getForecastSelectionPeriod, ExportTimeSeriesActivityComplexType::setForecastSelectionPeriod, RelativePeriodComplexType::new);
            desc.setHandler(fieldHandler);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _forecastSelectionPeriod
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // Only a bare FieldValidator is attached and no required flag is set, so the period
            // may be left out.
            desc.setValidator(fieldValidator);
        }

        //-- _checkMissing
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // An optional primitive boolean, tracked through hasCheckMissing and
            // deleteCheckMissing.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_checkMissing", "checkMissing", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getCheckMissing, ExportTimeSeriesActivityComplexType::hasCheckMissing, ExportTimeSeriesActivityComplexType::setCheckMissing, ExportTimeSeriesActivityComplexType::deleteCheckMissing);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _checkMissing
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }

        //-- _ignoreNonExistingLocationSets
        {
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // The last element in the sequence. It is an optional primitive boolean handled like
            // the other flags.
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreNonExistingLocationSets", "ignoreNonExistingLocationSets", org.exolab.castor.xml.NodeType.Element);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter fgs = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExportTimeSeriesActivityComplexType::getIgnoreNonExistingLocationSets, ExportTimeSeriesActivityComplexType::hasIgnoreNonExistingLocationSets, ExportTimeSeriesActivityComplexType::setIgnoreNonExistingLocationSets, ExportTimeSeriesActivityComplexType::deleteIgnoreNonExistingLocationSets);
            desc.setHandler(fgs);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
        
            //-- validation code for: _ignoreNonExistingLocationSets
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        }
    }


      //-----------/
     //- Methods -/
    //-----------/

     @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

     @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor is returned, so the type is described only by the fields registered
        // in the constructor.
        return null;
    }

     @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

     @Override
    public java.lang.Class getJavaClass(
    ) {
        // The class this descriptor describes and whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType.class;
    }

     @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is not assigned in this class, so no prefix is supplied and the namespace is
        // given by URI only.
        return nsPrefix;
    }

     @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

     @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so validating an instance runs through
        // the field validators attached in the constructor.
        return this;
    }

     @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the element name set in the constructor.
        return xmlName;
    }

}
