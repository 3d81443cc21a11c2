package nl.ixvodex.fews.castor;

/**
 * Class FewsMasterConfigComplexTypeDescriptor: the XML form of FewsMasterConfigComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class FewsMasterConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FewsMasterConfigComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FewsMasterConfigComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the child
        // element order, so moving a block changes the expected XML layout.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _queueconnection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QueueConnectionComplexType.class, "_queueconnection", "queueconnection", org.exolab.castor.xml.NodeType.Element);
        // The third argument, a constructor reference, supplies a new QueueConnectionComplexType
        // for the handler to fill; the string field below uses the two-argument handler without
        // one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FewsMasterConfigComplexType::getQueueconnection, FewsMasterConfigComplexType::setQueueconnection, nl.ixvodex.fews.castor.QueueConnectionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // This validator has no occurrence bounds set, so the element is not forced to appear.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultMcId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultMcId", "defaultMcId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FewsMasterConfigComplexType::getDefaultMcId, FewsMasterConfigComplexType::setDefaultMcId));
        // Only this String field is marked immutable, so its value is replaced through
        // setDefaultMcId rather than changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mcList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MCComplexType.class, "_mcList", "mc", org.exolab.castor.xml.NodeType.Element);
        // Each repeated "mc" element is handed to addMc one at a time, and getMc reads the
        // collection back; the XML name is "mc" while the field name is "_mcList".
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FewsMasterConfigComplexType, nl.ixvodex.fews.castor.MCComplexType>(FewsMasterConfigComplexType::getMc, FewsMasterConfigComplexType::addMc, nl.ixvodex.fews.castor.MCComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        // No setMinOccurs call here, unlike the executeActivity list in the launcher descriptor,
        // which requires at least one entry.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _database
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseComplexType.class, "_database", "database", org.exolab.castor.xml.NodeType.Element);
        // Same new-instance handler pattern as queueconnection, creating a DatabaseComplexType for
        // the database element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FewsMasterConfigComplexType::getDatabase, FewsMasterConfigComplexType::setDatabase, nl.ixvodex.fews.castor.DatabaseComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _synchronisation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SynchronisationComplexType.class, "_synchronisation", "synchronisation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FewsMasterConfigComplexType::getSynchronisation, FewsMasterConfigComplexType::setSynchronisation, nl.ixvodex.fews.castor.SynchronisationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _login
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LoginComplexType.class, "_login", "login", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FewsMasterConfigComplexType::getLogin, FewsMasterConfigComplexType::setLogin, nl.ixvodex.fews.castor.LoginComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to FewsMasterConfigComplexType, the class whose getters, setters
        // and add method are referenced above.
        return nl.ixvodex.fews.castor.FewsMasterConfigComplexType.class;
    }
}
