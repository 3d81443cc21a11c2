/*
 * Tells Castor how CalibrationSetComplexType maps onto XML: three attributes (version, id, name)
 * and ten child elements in the namespace held in nsURI, read as a sequence. Each field gets a
 * descriptor that names its XML node, a handler built from the class's getter and setter, and a
 * validator with its occurrence and string-length rules; the descriptor is then registered with
 * addFieldDescriptor. Nested complex children use handlers that also receive a constructor, so the
 * child object can be created while reading. The two enumerated elements get their handler wrapped
 * in an enum handler.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class CalibrationSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "CalibrationSetComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public CalibrationSetComplexTypeDescriptor() {

        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below. Moving an addFieldDescriptor call for an element therefore changes the
        // element order Castor accepts.
        setCompositorAsSequence();
        java.lang.Class javaClass = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // setImmutable marks the string as a value that is replaced as a whole through the setter
        // rather than updated in place; the other string fields below do the same.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getVersion, CalibrationSetComplexType::setVersion);
        desc.setHandler(handler);
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        //-- validation code for: _version
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Version must be 1 to 64 characters long and, because of setFixed, must equal "1.1".
            // A version of "1.0" therefore fails validation even though its length is fine.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        // The id attribute has the same 1-to-64 length rule as version, but it has no required
        // flag and no minimum occurrence, so it may be left out. If it is given, an empty id or a
        // 65-character id fails.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getId, CalibrationSetComplexType::setId);
        desc2.setHandler(handler);
        this.addFieldDescriptor(desc2);
        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc3 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc3.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getName, CalibrationSetComplexType::setName);
        desc3.setHandler(handler);
        desc3.setRequired(true);
        this.addFieldDescriptor(desc3);
        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Name must be present and at least one character long, but unlike id and version it
            // has no upper length limit.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc3.setValidator(fieldValidator);
        
        // calibrationMethod is a child element of an enumerated string type rather than a plain
        // String.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType.class, "_calibrationMethod", "calibrationMethod", org.exolab.castor.xml.NodeType.Element);
        {
            // The getter/setter handler built here is wrapped at once in an EnumFieldHandler for
            // CalibrationMethodEnumStringType. That wrapper replaces it in handler, so it is what
            // setHandler below installs, and element text is converted to and from the enum type.
            handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getCalibrationMethod, CalibrationSetComplexType::setCalibrationMethod);
            //-- set custom handler for enumeration
            handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType.class, handler);
        }
        desc4.setImmutable(true);
        desc4.setHandler(handler);
        // Child elements are bound to the same namespace as nsURI; the attribute descriptors above
        // set no namespace.
        desc4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc4.setRequired(true);
        desc4.setMultivalued(false);
        this.addFieldDescriptor(desc4);
        //-- validation code for: _calibrationMethod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // No type validator is attached here, so the field validator checks only that the element
        // occurs.
        desc4.setValidator(fieldValidator);
        
        // description is the only optional plain-text element. It has no required flag, no minimum
        // occurrence and no length limits, so it may be absent or empty.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc5 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc5.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getDescription, CalibrationSetComplexType::setDescription);
        desc5.setHandler(handler);
        desc5.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc5.setMultivalued(false);
        this.addFieldDescriptor(desc5);
        //-- validation code for: _description
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc5.setValidator(fieldValidator);
        
        // workflowDescriptorId, moduleInstanceDescriptorId and moduleParameterFileVersion all
        // follow this pattern: required elements whose text must be 1 to 64 characters long.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowDescriptorId", "workflowDescriptorId", org.exolab.castor.xml.NodeType.Element);
        desc6.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getWorkflowDescriptorId, CalibrationSetComplexType::setWorkflowDescriptorId);
        desc6.setHandler(handler);
        desc6.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc6.setRequired(true);
        desc6.setMultivalued(false);
        this.addFieldDescriptor(desc6);
        //-- validation code for: _workflowDescriptorId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc6.setValidator(fieldValidator);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc7 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceDescriptorId", "moduleInstanceDescriptorId", org.exolab.castor.xml.NodeType.Element);
        desc7.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getModuleInstanceDescriptorId, CalibrationSetComplexType::setModuleInstanceDescriptorId);
        desc7.setHandler(handler);
        desc7.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc7.setRequired(true);
        desc7.setMultivalued(false);
        this.addFieldDescriptor(desc7);
        //-- validation code for: _moduleInstanceDescriptorId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc7.setValidator(fieldValidator);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc8 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleParameterFileVersion", "moduleParameterFileVersion", org.exolab.castor.xml.NodeType.Element);
        desc8.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getModuleParameterFileVersion, CalibrationSetComplexType::setModuleParameterFileVersion);
        desc8.setHandler(handler);
        desc8.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc8.setRequired(true);
        desc8.setMultivalued(false);
        this.addFieldDescriptor(desc8);
        //-- validation code for: _moduleParameterFileVersion
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc8.setValidator(fieldValidator);
        
        // calibrationPeriod is a nested complex element. Unlike the string fields it is not marked
        // immutable, because the PeriodComplexType object is filled from its own child content.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc9 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeriodComplexType.class, "_calibrationPeriod", "calibrationPeriod", org.exolab.castor.xml.NodeType.Element);
        // The new-instance handler also takes PeriodComplexType::new, which gives Castor a way to
        // create the nested object when it reads the element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CalibrationSetComplexType::getCalibrationPeriod, CalibrationSetComplexType::setCalibrationPeriod, PeriodComplexType::new);
        desc9.setHandler(handler);
        desc9.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc9.setRequired(true);
        desc9.setMultivalued(false);
        this.addFieldDescriptor(desc9);
        //-- validation code for: _calibrationPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc9.setValidator(fieldValidator);
        
        // observedTimeSeriesSet and simulatedTimeSeriesSet share the TimeSeriesSetComplexType
        // class but map to separate fields and element names, and both are required.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc10 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_observedTimeSeriesSet", "observedTimeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CalibrationSetComplexType::getObservedTimeSeriesSet, CalibrationSetComplexType::setObservedTimeSeriesSet, TimeSeriesSetComplexType::new);
        desc10.setHandler(handler);
        desc10.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc10.setRequired(true);
        desc10.setMultivalued(false);
        this.addFieldDescriptor(desc10);
        //-- validation code for: _observedTimeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc10.setValidator(fieldValidator);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc11 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_simulatedTimeSeriesSet", "simulatedTimeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CalibrationSetComplexType::getSimulatedTimeSeriesSet, CalibrationSetComplexType::setSimulatedTimeSeriesSet, TimeSeriesSetComplexType::new);
        desc11.setHandler(handler);
        desc11.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc11.setRequired(true);
        desc11.setMultivalued(false);
        this.addFieldDescriptor(desc11);
        //-- validation code for: _simulatedTimeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc11.setValidator(fieldValidator);
        
        // performanceIndicator uses the same enum-wrapping pattern as calibrationMethod, here for
        // ModulePerformanceEnumStringType.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc12 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType.class, "_performanceIndicator", "performanceIndicator", org.exolab.castor.xml.NodeType.Element);
        {
            handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalibrationSetComplexType::getPerformanceIndicator, CalibrationSetComplexType::setPerformanceIndicator);
            //-- set custom handler for enumeration
            handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType.class, handler);
        }
        desc12.setImmutable(true);
        desc12.setHandler(handler);
        desc12.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc12.setRequired(true);
        desc12.setMultivalued(false);
        this.addFieldDescriptor(desc12);
        //-- validation code for: _performanceIndicator
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc12.setValidator(fieldValidator);
        
        // stopCriteria is the only optional complex element. It has no required flag and its
        // validator sets no minimum occurrence, so a calibration set without stop criteria still
        // validates.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc13 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalibrationStopCriteriaComplexType.class, "_stopCriteria", "stopCriteria", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CalibrationSetComplexType::getStopCriteria, CalibrationSetComplexType::setStopCriteria, CalibrationStopCriteriaComplexType::new);
        desc13.setHandler(handler);
        desc13.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc13.setMultivalued(false);
        this.addFieldDescriptor(desc13);
        //-- validation code for: _stopCriteria
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc13.setValidator(fieldValidator);
        
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the class whose getters and setters the handlers above call.
        return nl.ixvodex.fews.castor.CalibrationSetComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Field rules, including the fixed version value, are checked by this descriptor itself
        // using the validators attached in the constructor.
        return this;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so null is returned.
        return identity;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent class descriptor is chained, so only the fields registered in the constructor
        // are described.
        return null;
    }
}
