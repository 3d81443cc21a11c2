/*
 * Describes to Castor how McSynchronisationComplexType maps to the element
 * McSynchronisationComplexType in the ixvodex fews namespace. The content is a sequence: one
 * synchparams child followed by repeated recordtype children. Each child goes through a handler
 * built from the type's own getters and adders, and constructors supply new instances while
 * unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class McSynchronisationComplexTypeDescriptor: the XML form of McSynchronisationComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class McSynchronisationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public McSynchronisationComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("McSynchronisationComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _synchparams
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.McSynchParamsComplexType.class, "_synchparams", "synchparams", org.exolab.castor.xml.NodeType.Element);
        // McSynchParamsComplexType::new creates the object that a synchparams element is read
        // into.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(McSynchronisationComplexType::getSynchparams, McSynchronisationComplexType::setSynchparams, nl.ixvodex.fews.castor.McSynchParamsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _recordtypeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.McRecordTypeComplexType.class, "_recordtypeList", "recordtype", org.exolab.castor.xml.NodeType.Element);
        // The XML name is the singular recordtype, so each such element becomes one
        // McRecordTypeComplexType passed to addRecordtype, while getRecordtype supplies the items
        // to write.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<McSynchronisationComplexType, nl.ixvodex.fews.castor.McRecordTypeComplexType>(McSynchronisationComplexType::getRecordtype, McSynchronisationComplexType::addRecordtype, nl.ixvodex.fews.castor.McRecordTypeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks recordtype as a repeating element, which matches the list handler
        // above.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.McSynchronisationComplexType.class;
    }
}
