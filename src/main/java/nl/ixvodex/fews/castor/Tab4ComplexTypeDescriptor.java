/*
 * Tells Castor how a Tab4ComplexType maps to XML in the fews namespace: two child elements in
 * sequence, tabName and timeColumnWidth, each wired to the bean's getter and setter by method
 * reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Tab4ComplexTypeDescriptor: the XML form of Tab4ComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab4ComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab4ComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Tab4ComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tabName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab4ComplexType::getTabName, Tab4ComplexType::setTabName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeColumnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_timeColumnWidth", "timeColumnWidth", org.exolab.castor.xml.NodeType.Element);
        // hasTimeColumnWidth is passed because the primitive field defaults to false: until
        // setTimeColumnWidth is called, both the getter and the flag are false, and after
        // setTimeColumnWidth(false) the getter is still false but the flag is true.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab4ComplexType::getTimeColumnWidth, Tab4ComplexType::hasTimeColumnWidth, Tab4ComplexType::setTimeColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Tab4ComplexType.class;
    }
}
