/*
 * Maps PropertiesComplexType as a sequence in the PI namespace: a description text element, then a
 * multivalued container of PropertiesComplexTypeChoice objects laid out by
 * PropertiesComplexTypeChoiceDescriptor. The chain runs from this descriptor to the choice
 * descriptor to the item descriptor. Through it, a properties element's typed string, int, float,
 * double, bool and dateTime entries reach PropertiesComplexTypeChoiceItem objects.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class PropertiesComplexTypeDescriptor: the XML form of PropertiesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PropertiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PropertiesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("PropertiesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PropertiesComplexType::getDescription, PropertiesComplexType::setDescription));
        // Marked immutable because a String is replaced whole through setDescription rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _propertiesComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice.class, "_propertiesComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Each choice read is made with the PropertiesComplexTypeChoice constructor and appended
        // through addPropertiesComplexTypeChoice. When writing, the choices are taken back in list
        // order from the array getter.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PropertiesComplexType, nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice>(PropertiesComplexType::getPropertiesComplexTypeChoice, PropertiesComplexType::addPropertiesComplexTypeChoice, nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice::new));
        // Being a container, the choice objects get no element of their own, so their items'
        // elements follow description directly.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.PropertiesComplexType.class;
    }
}
