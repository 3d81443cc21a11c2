/*
 * Describes CurrentForecastReportsComplexType to Castor as a sequence of eleven child elements in
 * the fews namespace: a sub-directory, a zip flag, a date-time format, an export time zone, a
 * prefix, a forecast count, two lists of module instance ids, an incremental flag, a PDF flag and
 * an image setting. Every field is an element, and none is an attribute. Each descriptor links its
 * element to the bean's accessors through one of four handler kinds, picked by the shape of the
 * value: a plain String, an optional primitive, a nested object or a list. The overrides report
 * the access mode and the mapped class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CurrentForecastReportsComplexTypeDescriptor: the XML form of CurrentForecastReportsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CurrentForecastReportsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CurrentForecastReportsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CurrentForecastReportsComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below follows the order
        // of the elements, so a new field must be inserted where its element belongs.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _currentForcastSubDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_currentForcastSubDir", "currentForcastSubDir", org.exolab.castor.xml.NodeType.Element);
        // Plain String value, read with the getter and stored with the setter; when the element is
        // absent, the setter is not called.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CurrentForecastReportsComplexType::getCurrentForcastSubDir, CurrentForecastReportsComplexType::setCurrentForcastSubDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A plain FieldValidator, with no minimum or maximum occurrence set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _zipReports
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_zipReports", "zipReports", org.exolab.castor.xml.NodeType.Element);
        // A boolean cannot be null, so the handler also receives hasZipReports and
        // deleteZipReports to tell an unset flag from one set to false; without them, an absent
        // zipReports and an explicit false would look the same.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CurrentForecastReportsComplexType::getZipReports, CurrentForecastReportsComplexType::hasZipReports, CurrentForecastReportsComplexType::setZipReports, CurrentForecastReportsComplexType::deleteZipReports));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dateTimeFormat
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dateTimeFormat", "dateTimeFormat", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CurrentForecastReportsComplexType::getDateTimeFormat, CurrentForecastReportsComplexType::setDateTimeFormat));
        // Only the String-valued fields are flagged immutable; the object fields are built through
        // a constructor reference instead.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportTimeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_exportTimeZone", "exportTimeZone", org.exolab.castor.xml.NodeType.Element);
        // For the exportTimeZone element, a new TimeZoneComplexType is made through its
        // constructor and then passed to setExportTimeZone.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CurrentForecastReportsComplexType::getExportTimeZone, CurrentForecastReportsComplexType::setExportTimeZone, nl.ixvodex.fews.castor.TimeZoneComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _prefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_prefix", "prefix", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CurrentForecastReportsComplexType::getPrefix, CurrentForecastReportsComplexType::setPrefix));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _numberCurrentForecasts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_numberCurrentForecasts", "numberCurrentForecasts", org.exolab.castor.xml.NodeType.Element);
        // The same optional pattern for an int: hasNumberCurrentForecasts separates an absent
        // count from a count of 0, which is the int default.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CurrentForecastReportsComplexType::getNumberCurrentForecasts, CurrentForecastReportsComplexType::hasNumberCurrentForecasts, CurrentForecastReportsComplexType::setNumberCurrentForecasts, CurrentForecastReportsComplexType::deleteNumberCurrentForecasts));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _excludeModuleInstanceIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_excludeModuleInstanceIdList", "excludeModuleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // String list with no factory: the text of each excludeModuleInstanceId element is
        // appended through addExcludeModuleInstanceId, so three such elements give three ids in
        // document order. Marshalling writes one element per entry.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CurrentForecastReportsComplexType, java.lang.String>(CurrentForecastReportsComplexType::getExcludeModuleInstanceId, CurrentForecastReportsComplexType::addExcludeModuleInstanceId));
        // Flagged immutable like the single String fields, since the list entries are Strings.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeModuleInstanceIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_includeModuleInstanceIdList", "includeModuleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // Follows the same list pattern as the exclusion list. The two lists are kept apart, and
        // nothing in this descriptor checks one against the other.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CurrentForecastReportsComplexType, java.lang.String>(CurrentForecastReportsComplexType::getIncludeModuleInstanceId, CurrentForecastReportsComplexType::addIncludeModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _incremental
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_incremental", "incremental", org.exolab.castor.xml.NodeType.Element);
        // An optional boolean like zipReports; incremental and generatePdf each keep their own
        // presence check and delete method.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CurrentForecastReportsComplexType::getIncremental, CurrentForecastReportsComplexType::hasIncremental, CurrentForecastReportsComplexType::setIncremental, CurrentForecastReportsComplexType::deleteIncremental));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _generatePdf
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_generatePdf", "generatePdf", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CurrentForecastReportsComplexType::getGeneratePdf, CurrentForecastReportsComplexType::hasGeneratePdf, CurrentForecastReportsComplexType::setGeneratePdf, CurrentForecastReportsComplexType::deleteGeneratePdf));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _generateImage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GenerateImage.class, "_generateImage", "generateImage", org.exolab.castor.xml.NodeType.Element);
        // GenerateImage is built through its constructor, like the time zone; when no
        // generateImage element is present, the setter is not called.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CurrentForecastReportsComplexType::getGenerateImage, CurrentForecastReportsComplexType::setGenerateImage, nl.ixvodex.fews.castor.GenerateImage::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for the mapped class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor creates and reads CurrentForecastReportsComplexType instances through this
        // descriptor.
        return nl.ixvodex.fews.castor.CurrentForecastReportsComplexType.class;
    }
}
