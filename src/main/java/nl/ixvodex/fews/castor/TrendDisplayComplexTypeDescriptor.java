/*
 * Maps TrendDisplayComplexType for Castor to an element in the fews namespace. Its children come
 * in sequence, in the order registered: a description string, one general block, then repeated
 * group entries. The description goes through a getter and setter pair. The general block and each
 * group are created from constructor references, and groups are appended one at a time with
 * addGroup.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TrendDisplayComplexTypeDescriptor: the XML form of TrendDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TrendDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TrendDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TrendDisplayComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendDisplayComplexType::getDescription, TrendDisplayComplexType::setDescription));
        // description is a plain String, so it is marked immutable and given no factory, unlike
        // the general and group fields, which need new object instances.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler build a TrendDisplayGeneralComplexType when a
        // general element is read; setGeneral then stores it on the owner.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TrendDisplayComplexType::getGeneral, TrendDisplayComplexType::setGeneral, nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _groupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TrendGroupComplexType.class, "_groupList", "group", org.exolab.castor.xml.NodeType.Element);
        // List handler: each group element becomes a new TrendGroupComplexType passed to addGroup,
        // and getGroup supplies all of them again when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TrendDisplayComplexType, nl.ixvodex.fews.castor.TrendGroupComplexType>(TrendDisplayComplexType::getGroup, TrendDisplayComplexType::addGroup, nl.ixvodex.fews.castor.TrendGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of group elements map to entries of one list field instead of
        // a single value.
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
        // Names the class the description, general and group handlers above are bound to.
        return nl.ixvodex.fews.castor.TrendDisplayComplexType.class;
    }
}
