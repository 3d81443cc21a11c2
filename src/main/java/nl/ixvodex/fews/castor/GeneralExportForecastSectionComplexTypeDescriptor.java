/*
 * Maps GeneralExportForecastSectionComplexType to generalExportForecastSectionComplexType as a
 * sequence. The sequence is the shared settings group, read and written as a container through its
 * own descriptor, followed by the optional String elements areaId, sourceId and idMapId. These
 * four are the only bean fields with setters, and they are the only fields mapped. Other fields,
 * such as allowIFD, overwritePreviousForecast and relatedWorkflowId, get no descriptor, so reading
 * XML leaves them at their defaults: false, null or an empty list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportForecastSectionComplexTypeDescriptor: the XML form of GeneralExportForecastSectionComplexType: the shared general settings (archiveFolder, dataSetName, properties, tempFolder) inline, then areaId,
 * sourceId and idMapId (the elements the forecast export reads that the example region sets).
 */
public class GeneralExportForecastSectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralExportForecastSectionComplexTypeDescriptor() {
        super();
        setXMLName("generalExportForecastSectionComplexType");
        // The sequence compositor makes the element order the order of the addFieldDescriptor
        // calls, with the group's elements before areaId, sourceId and idMapId.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _sharedGeneralSettingsGroup (a container: its elements stand directly in this element)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // A fresh bean holds a null group, so SharedGeneralSettingsGroup::new supplies one to
        // fill. The field is required, so a null group fails validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportForecastSectionComplexType::getSharedGeneralSettingsGroup, GeneralExportForecastSectionComplexType::setSharedGeneralSettingsGroup, nl.ixvodex.fews.castor.SharedGeneralSettingsGroup::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SharedGeneralSettingsGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        // areaId is read and written through getAreaId and setAreaId. It is not required, so a
        // missing element leaves the field null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralExportForecastSectionComplexType::getAreaId, GeneralExportForecastSectionComplexType::setAreaId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", org.exolab.castor.xml.NodeType.Element);
        // sourceId uses the same plain String handler and is equally optional.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralExportForecastSectionComplexType::getSourceId, GeneralExportForecastSectionComplexType::setSourceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _idMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        // idMapId is the last element of the sequence, an optional String like the two before it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralExportForecastSectionComplexType::getIdMapId, GeneralExportForecastSectionComplexType::setIdMapId));
        desc.setImmutable(true);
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
        // Names the bean class that Castor creates and fills for this element.
        return nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType.class;
    }
}
