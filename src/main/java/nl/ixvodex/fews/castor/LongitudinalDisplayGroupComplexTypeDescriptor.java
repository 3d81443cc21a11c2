/*
 * Maps LongitudinalDisplayGroupComplexType to XML in the fews namespace: a name attribute, then a
 * description element and any number of display elements, in that order. The constructor binds
 * each descriptor to the bean through method references and registers it. It also sets the
 * namespace and XML name on the superclass. The display list links each group to the per-display
 * mapping in LongitudinalDisplayComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayGroupComplexTypeDescriptor: the XML form of LongitudinalDisplayGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LongitudinalDisplayGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LongitudinalDisplayGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LongitudinalDisplayGroupComplexType");
        // Under the sequence compositor, element order follows the order of the addFieldDescriptor
        // calls: description first, then display.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LongitudinalDisplayGroupComplexType::getName, LongitudinalDisplayGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // description is a plain string element. Unlike the name attribute, it carries the
        // namespace URI, because child elements are qualified and attributes are not.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LongitudinalDisplayGroupComplexType::getDescription, LongitudinalDisplayGroupComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LongitudinalDisplayComplexType.class, "_displayList", "display", org.exolab.castor.xml.NodeType.Element);
        // On reading, each display element gets a new LongitudinalDisplayComplexType from the
        // constructor reference, and addDisplay appends it to the list. On writing, getDisplay
        // supplies the entries. The type arguments tie the handler to the owner class and the
        // element class.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LongitudinalDisplayGroupComplexType, nl.ixvodex.fews.castor.LongitudinalDisplayComplexType>(LongitudinalDisplayGroupComplexType::getDisplay, LongitudinalDisplayGroupComplexType::addDisplay, nl.ixvodex.fews.castor.LongitudinalDisplayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets display repeat instead of appearing at most once.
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
        // This is the class Castor instantiates when it reads a displayGroup element described by
        // this mapping.
        return nl.ixvodex.fews.castor.LongitudinalDisplayGroupComplexType.class;
    }
}
