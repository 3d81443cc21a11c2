/*
 * Maps GeneralExportExternalForecastSectionComplexType to
 * generalExportExternalForecastSectionComplexType. The content is a sequence: first the shared
 * settings group, read and written through its own descriptor as a container, then four optional
 * elements in the fews namespace. Only the group is marked required. Of the four, relativePeriod
 * is a nested object created through a factory, idMapId is a String, and the two booleans use
 * optional primitive handlers. These handlers can report and clear an unset value, so an absent
 * element is kept apart from false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportExternalForecastSectionComplexTypeDescriptor: the XML form of GeneralExportExternalForecastSectionComplexType: the shared general settings (archiveFolder, dataSetName, properties, tempFolder) inline, then relativePeriod,
 * idMapId, ignoreNonExistingLocationSets and verifyExportedTimeSeries.
 */
public class GeneralExportExternalForecastSectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralExportExternalForecastSectionComplexTypeDescriptor() {
        super();
        setXMLName("generalExportExternalForecastSectionComplexType");
        // With a sequence compositor, the group's elements come first and then relativePeriod,
        // idMapId, ignoreNonExistingLocationSets and verifyExportedTimeSeries, in the order of the
        // calls below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _sharedGeneralSettingsGroup (a container: its elements stand directly in this element)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // SharedGeneralSettingsGroup::new supplies a new group instance to fill while the document
        // is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportExternalForecastSectionComplexType::getSharedGeneralSettingsGroup, GeneralExportExternalForecastSectionComplexType::setSharedGeneralSettingsGroup, nl.ixvodex.fews.castor.SharedGeneralSettingsGroup::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SharedGeneralSettingsGroupDescriptor());
        // The group is the only required field in this descriptor.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // relativePeriod is optional here, while the amalgamate descriptor requires it.
        // RelativePeriodComplexType::new is the factory for the nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportExternalForecastSectionComplexType::getRelativePeriod, GeneralExportExternalForecastSectionComplexType::setRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _idMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        // idMapId is an optional String element, replaced as a whole when it is set.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralExportExternalForecastSectionComplexType::getIdMapId, GeneralExportExternalForecastSectionComplexType::setIdMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ignoreNonExistingLocationSets
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreNonExistingLocationSets", "ignoreNonExistingLocationSets", org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE is the primitive boolean class. The has and delete methods let the handler
        // tell a missing element from false and clear the value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GeneralExportExternalForecastSectionComplexType::getIgnoreNonExistingLocationSets, GeneralExportExternalForecastSectionComplexType::hasIgnoreNonExistingLocationSets, GeneralExportExternalForecastSectionComplexType::setIgnoreNonExistingLocationSets, GeneralExportExternalForecastSectionComplexType::deleteIgnoreNonExistingLocationSets));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _verifyExportedTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_verifyExportedTimeSeries", "verifyExportedTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Mapped the same way as ignoreNonExistingLocationSets: an optional primitive with a
        // has-check and a delete method.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GeneralExportExternalForecastSectionComplexType::getVerifyExportedTimeSeries, GeneralExportExternalForecastSectionComplexType::hasVerifyExportedTimeSeries, GeneralExportExternalForecastSectionComplexType::setVerifyExportedTimeSeries, GeneralExportExternalForecastSectionComplexType::deleteVerifyExportedTimeSeries));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared, so callers receive null.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds the descriptor to the bean class that Castor instantiates for this element.
        return nl.ixvodex.fews.castor.GeneralExportExternalForecastSectionComplexType.class;
    }
}
