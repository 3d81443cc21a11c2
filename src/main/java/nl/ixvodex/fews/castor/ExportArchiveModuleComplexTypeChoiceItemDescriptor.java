/*
 * Maps ExportArchiveModuleComplexTypeChoiceItem to XML as a choice among nine single-valued
 * elements, each qualified by the same namespace URI. Every block follows one pattern: build a
 * field descriptor for the element name, attach a handler made of the bean's getter, setter and
 * constructor reference, point it at the child type's descriptor, set the namespace, mark it
 * single-valued and add a FieldValidator. An item therefore carries one export element; repeats
 * come from the multivalued list one level up in ExportArchiveModuleComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportArchiveModuleComplexTypeChoiceItemDescriptor: the XML form of ExportArchiveModuleComplexTypeChoiceItem: its exportObserved, exportExternalForecast, exportMessages, exportConfig, exportSnapShot, exportProducts, exportSimulated and amalgamateObserved elements (the export kinds that join).
 */
public class ExportArchiveModuleComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportArchiveModuleComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("exportArchiveModuleComplexTypeChoiceItem");
        // Choice compositor: the nine elements are alternatives, so a valid item holds one of
        // them, and a second export element needs a second item, supplied by the enclosing list of
        // choice wrappers.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportObserved
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportObservedComplexType.class, "_exportObserved", "exportObserved", org.exolab.castor.xml.NodeType.Element);
        // The getter and setter bind the exportObserved element to its bean field; the constructor
        // reference creates the ExportObservedComplexType that the nested descriptor then fills.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportObserved, ExportArchiveModuleComplexTypeChoiceItem::setExportObserved, nl.ixvodex.fews.castor.ExportObservedComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportObservedComplexTypeDescriptor());
        // The element is qualified by this namespace URI, which every element of this descriptor
        // shares.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one exportObserved per item; a repeated export kind takes another choice
        // entry in the module list.
        desc.setMultivalued(false);
        // A default FieldValidator, with no occurrence limits set here, checks this field when the
        // object is validated.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportExternalForecast
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportExternalForecastComplexType.class, "_exportExternalForecast", "exportExternalForecast", org.exolab.castor.xml.NodeType.Element);
        // Same handler pattern for exportExternalForecast, creating an
        // ExportExternalForecastComplexType when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportExternalForecast, ExportArchiveModuleComplexTypeChoiceItem::setExportExternalForecast, nl.ixvodex.fews.castor.ExportExternalForecastComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportExternalForecastComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportMessages
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportMessagesComplexType.class, "_exportMessages", "exportMessages", org.exolab.castor.xml.NodeType.Element);
        // exportMessages binds through its own getter and setter to an ExportMessagesComplexType
        // created by the constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportMessages, ExportArchiveModuleComplexTypeChoiceItem::setExportMessages, nl.ixvodex.fews.castor.ExportMessagesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportMessagesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportRatingCurves
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportRatingCurvesComplexType.class, "_exportRatingCurves", "exportRatingCurves", org.exolab.castor.xml.NodeType.Element);
        // exportRatingCurves is one of the nine alternatives, mapped to
        // ExportRatingCurvesComplexType through the same getter, setter and constructor pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportRatingCurves, ExportArchiveModuleComplexTypeChoiceItem::setExportRatingCurves, nl.ixvodex.fews.castor.ExportRatingCurvesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportRatingCurvesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportConfig
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportConfigComplexType.class, "_exportConfig", "exportConfig", org.exolab.castor.xml.NodeType.Element);
        // exportConfig binds to ExportConfigComplexType; like its siblings it is single-valued and
        // namespace-qualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportConfig, ExportArchiveModuleComplexTypeChoiceItem::setExportConfig, nl.ixvodex.fews.castor.ExportConfigComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportConfigComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportSnapShot
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportSnapShotComplexType.class, "_exportSnapShot", "exportSnapShot", org.exolab.castor.xml.NodeType.Element);
        // exportSnapShot binds to ExportSnapShotComplexType, whose nested descriptor maps its
        // contents.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportSnapShot, ExportArchiveModuleComplexTypeChoiceItem::setExportSnapShot, nl.ixvodex.fews.castor.ExportSnapShotComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportSnapShotComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportProducts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportProductsComplexType.class, "_exportProducts", "exportProducts", org.exolab.castor.xml.NodeType.Element);
        // exportProducts binds to ExportProductsComplexType through the same handler pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportProducts, ExportArchiveModuleComplexTypeChoiceItem::setExportProducts, nl.ixvodex.fews.castor.ExportProductsComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportProductsComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportSimulated
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportSimulatedComplexType.class, "_exportSimulated", "exportSimulated", org.exolab.castor.xml.NodeType.Element);
        // exportSimulated binds to ExportSimulatedComplexType; a new instance is created per
        // element read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getExportSimulated, ExportArchiveModuleComplexTypeChoiceItem::setExportSimulated, nl.ixvodex.fews.castor.ExportSimulatedComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportSimulatedComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _amalgamateObserved
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AmalgamateObservedComplexType.class, "_amalgamateObserved", "amalgamateObserved", org.exolab.castor.xml.NodeType.Element);
        // The last alternative, amalgamateObserved, is mapped the same way as the export elements
        // and binds to AmalgamateObservedComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportArchiveModuleComplexTypeChoiceItem::getAmalgamateObserved, ExportArchiveModuleComplexTypeChoiceItem::setAmalgamateObserved, nl.ixvodex.fews.castor.AmalgamateObservedComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AmalgamateObservedComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the item class, where the nesting of module list, choice wrapper
        // and item ends.
        return nl.ixvodex.fews.castor.ExportArchiveModuleComplexTypeChoiceItem.class;
    }
}
