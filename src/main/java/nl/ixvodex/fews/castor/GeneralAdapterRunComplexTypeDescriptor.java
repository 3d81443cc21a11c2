/*
 * Maps GeneralAdapterRunComplexType to XML for Castor as a sequence of three elements in the fews
 * namespace: one general element, any number of burnInProfile elements, and one activities
 * element. The constructor sets the class namespace and XML name through the base class setters,
 * then registers one field descriptor per element. The sequence follows that registration order.
 * getJavaClass ties the descriptor to GeneralAdapterRunComplexType, and getAccessMode leaves the
 * access mode unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralAdapterRunComplexTypeDescriptor: the XML form of GeneralAdapterRunComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GeneralAdapterRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralAdapterRunComplexTypeDescriptor() {
        super();
        // The namespace and name are set on the base class here. FullIdMapSequenceDescriptor
        // instead returns them from overridden getters backed by its own fields.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GeneralAdapterRunComplexType");
        // Sequence compositor: the elements are expected in the order they are added below:
        // general, then burnInProfile, then activities.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // Reads through getGeneral and writes through setGeneral. The constructor reference
        // creates the GeneralComplexType when a general element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralAdapterRunComplexType::getGeneral, GeneralAdapterRunComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _burnInProfileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BurnInProfileComplexType.class, "_burnInProfileList", "burnInProfile", org.exolab.castor.xml.NodeType.Element);
        // The field is the _burnInProfileList, but each entry is written as its own burnInProfile
        // element. When reading, every such element yields a new BurnInProfileComplexType, which
        // is appended with addBurnInProfile.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GeneralAdapterRunComplexType, nl.ixvodex.fews.castor.BurnInProfileComplexType>(GeneralAdapterRunComplexType::getBurnInProfile, GeneralAdapterRunComplexType::addBurnInProfile, nl.ixvodex.fews.castor.BurnInProfileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so zero or more burnInProfile elements may appear between general and
        // activities.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        // Single activities element. It is handled like general, through a getter, a setter and a
        // constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralAdapterRunComplexType::getActivities, GeneralAdapterRunComplexType::setActivities, nl.ixvodex.fews.castor.ActivitiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeneralAdapterRunComplexType.class;
    }
}
