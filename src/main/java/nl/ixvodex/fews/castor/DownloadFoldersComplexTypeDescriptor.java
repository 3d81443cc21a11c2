/*
 * Maps DownloadFoldersComplexType to and from the XML type of the same name in the package's
 * namespace. The constructor builds ten field descriptors, one per String property. Each
 * descriptor is a single child element, reached through the bean's getter and setter method
 * references. Castor's marshaller and unmarshaller walk these descriptors to read and write the
 * bean, and getJavaClass links them to it. All ten are mapped as elements, none as attributes, and
 * every block repeats the same five settings, so a new folder needs one more copied block plus a
 * matching getter and setter on the bean.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DownloadFoldersComplexTypeDescriptor: the XML form of DownloadFoldersComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DownloadFoldersComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DownloadFoldersComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DownloadFoldersComplexType");
        // The children form a sequence whose order follows the addFieldDescriptor calls below:
        // Observed, Simulated, ExternalForecasts, RatingCurves, HistoricalEvents, ForecasterNotes,
        // Configuration, EventAttachments, SnapShots, then Products.
        setCompositorAsSequence();
        // One variable is reused for every field, so each block must reach addFieldDescriptor
        // before the next assignment, or the earlier descriptor is never registered.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _downloadFolderObserved
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderObserved", "downloadFolderObserved", org.exolab.castor.xml.NodeType.Element);
        // The value is read and written only through these method references, so renaming a bean
        // getter or setter breaks this line at compile time rather than at run time.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderObserved, DownloadFoldersComplexType::setDownloadFolderObserved));
        // Marked immutable, which matches java.lang.String, whose values cannot change.
        desc.setImmutable(true);
        // Qualifies the child element with the same namespace URI that the class itself was given
        // above.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // One element maps to one String, not to a list.
        desc.setMultivalued(false);
        // A FieldValidator with no occurrence limits set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderSimulated
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderSimulated", "downloadFolderSimulated", org.exolab.castor.xml.NodeType.Element);
        // This and every later block repeat the first block's settings; only the field name, XML
        // name and method references differ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderSimulated, DownloadFoldersComplexType::setDownloadFolderSimulated));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderExternalForecasts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderExternalForecasts", "downloadFolderExternalForecasts", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderExternalForecasts, DownloadFoldersComplexType::setDownloadFolderExternalForecasts));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderRatingCurves
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderRatingCurves", "downloadFolderRatingCurves", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderRatingCurves, DownloadFoldersComplexType::setDownloadFolderRatingCurves));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderHistoricalEvents
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderHistoricalEvents", "downloadFolderHistoricalEvents", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderHistoricalEvents, DownloadFoldersComplexType::setDownloadFolderHistoricalEvents));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderForecasterNotes
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderForecasterNotes", "downloadFolderForecasterNotes", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderForecasterNotes, DownloadFoldersComplexType::setDownloadFolderForecasterNotes));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderConfiguration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderConfiguration", "downloadFolderConfiguration", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderConfiguration, DownloadFoldersComplexType::setDownloadFolderConfiguration));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderEventAttachments
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderEventAttachments", "downloadFolderEventAttachments", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderEventAttachments, DownloadFoldersComplexType::setDownloadFolderEventAttachments));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderSnapShots
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderSnapShots", "downloadFolderSnapShots", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderSnapShots, DownloadFoldersComplexType::setDownloadFolderSnapShots));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downloadFolderProducts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downloadFolderProducts", "downloadFolderProducts", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so products ends the sequence; the bean lists its getters in another
        // order, but only the registration order here counts.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DownloadFoldersComplexType::getDownloadFolderProducts, DownloadFoldersComplexType::setDownloadFolderProducts));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor gives no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class whose getters and setters the handlers above call.
        return nl.ixvodex.fews.castor.DownloadFoldersComplexType.class;
    }
}
