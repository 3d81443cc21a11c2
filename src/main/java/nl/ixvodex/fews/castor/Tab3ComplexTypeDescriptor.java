/*
 * Tells Castor how a Tab3ComplexType maps to XML in the fews namespace, as a sequence of a tabName
 * element, a description element and any number of invisibleColumn elements. The constructor
 * builds one field descriptor per child and binds it to the bean's accessors by method reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Tab3ComplexTypeDescriptor: the XML form of Tab3ComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab3ComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab3ComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Tab3ComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tabName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab3ComplexType::getTabName, Tab3ComplexType::setTabName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab3ComplexType::getDescription, Tab3ComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _invisibleColumnList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_invisibleColumnList", "invisibleColumn", org.exolab.castor.xml.NodeType.Element);
        // The handler pairs getInvisibleColumn for reading the values with addInvisibleColumn,
        // which takes one value per call, so three invisibleColumn elements mean three add calls.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<Tab3ComplexType, Integer>(Tab3ComplexType::getInvisibleColumn, Tab3ComplexType::addInvisibleColumn));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so invisibleColumn may repeat, one element per value, unlike the
        // single-valued tabName and description above.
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
        // Ties this descriptor to Tab3ComplexType, the class Castor instantiates when
        // unmarshalling this type.
        return nl.ixvodex.fews.castor.Tab3ComplexType.class;
    }
}
