/*
 * Maps ImportArchiveModuleComplexTypeChoiceItem to XML as a choice among eight import elements,
 * all in the fews namespace, each bound to one property of the item through method references. The
 * constructor registers each field descriptor in turn, and Castor then matches an incoming element
 * against these descriptors and calls the matching handler.
 * ImportArchiveModuleComplexTypeChoiceDescriptor uses an instance of this class as the nested
 * descriptor of its container field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeChoiceItemDescriptor: the XML form of ImportArchiveModuleComplexTypeChoiceItem: one of its import elements.
 */
public class ImportArchiveModuleComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportArchiveModuleComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("importArchiveModuleComplexTypeChoiceItem");
        // Choice compositor: the eight elements below are alternatives, not a sequence, so a valid
        // item carries one of them.
        setCompositorAsChoice();
        // The same variable is reused for every field, but each block assigns a new descriptor
        // before changing it, so no setting carries over from the field before.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importSimulated
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportSimulatedComplexType.class, "_importSimulated", "importSimulated", org.exolab.castor.xml.NodeType.Element);
        // The handler takes a getter, a setter and a constructor reference. When an
        // importSimulated element is unmarshalled, the constructor makes a new
        // ImportSimulatedComplexType and the setter stores it on the item. Every field below
        // follows this pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportSimulated, ImportArchiveModuleComplexTypeChoiceItem::setImportSimulated, nl.ixvodex.fews.castor.ImportSimulatedComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the property holds one object, not a list.
        desc.setMultivalued(false);
        // Each field gets its own validator, and no occurrence bounds are set on it.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // A field only takes part in marshalling and unmarshalling once it is added here.
        addFieldDescriptor(desc);

        //-- _importObserved
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportObservedComplexType.class, "_importObserved", "importObserved", org.exolab.castor.xml.NodeType.Element);
        // The class passed to the descriptor must match the type the getter returns and the setter
        // takes, here ImportObservedComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportObserved, ImportArchiveModuleComplexTypeChoiceItem::setImportObserved, nl.ixvodex.fews.castor.ImportObservedComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importMessages
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportMessagesComplexType.class, "_importMessages", "importMessages", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportMessages, ImportArchiveModuleComplexTypeChoiceItem::setImportMessages, nl.ixvodex.fews.castor.ImportMessagesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importExternalForecast
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportExternalForecastComplexType.class, "_importExternalForecast", "importExternalForecast", org.exolab.castor.xml.NodeType.Element);
        // The XML name importExternalForecast is what distinguishes this alternative from the
        // others when an element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportExternalForecast, ImportArchiveModuleComplexTypeChoiceItem::setImportExternalForecast, nl.ixvodex.fews.castor.ImportExternalForecastComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importHistoricalEvents
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType.class, "_importHistoricalEvents", "importHistoricalEvents", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportHistoricalEvents, ImportArchiveModuleComplexTypeChoiceItem::setImportHistoricalEvents, nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importRatingCurves
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportRatingCurvesComplexType.class, "_importRatingCurves", "importRatingCurves", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportRatingCurves, ImportArchiveModuleComplexTypeChoiceItem::setImportRatingCurves, nl.ixvodex.fews.castor.ImportRatingCurvesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importEditedData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportEditedDataComplexType.class, "_importEditedData", "importEditedData", org.exolab.castor.xml.NodeType.Element);
        // Uses the same handler form as the other fields: get, set and create an
        // ImportEditedDataComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportEditedData, ImportArchiveModuleComplexTypeChoiceItem::setImportEditedData, nl.ixvodex.fews.castor.ImportEditedDataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _importRequestedDataSets
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType.class, "_importRequestedDataSets", "importRequestedDataSets", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ImportArchiveModuleComplexTypeChoiceItem::getImportRequestedDataSets, ImportArchiveModuleComplexTypeChoiceItem::setImportRequestedDataSets, nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType::new));
        // Every field uses the same namespace URI, which has to match the namespace of the
        // incoming elements.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // importRequestedDataSets is the eighth and last alternative registered.
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // As in the enclosing choice descriptor, no access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This is the class that the container field of the enclosing choice descriptor creates
        // through its own constructor reference and fills using the fields above.
        return nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoiceItem.class;
    }
}
