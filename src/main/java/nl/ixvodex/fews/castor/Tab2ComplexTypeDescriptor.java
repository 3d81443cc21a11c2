package nl.ixvodex.fews.castor;

/**
 * Class Tab2ComplexTypeDescriptor: the XML form of Tab2ComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab2ComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab2ComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Tab2ComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _columnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_columnWidth", "columnWidth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab2ComplexType::getColumnWidth, Tab2ComplexType::hasColumnWidth, Tab2ComplexType::setColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _siteColumnWidth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_siteColumnWidth", "siteColumnWidth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Tab2ComplexType::getSiteColumnWidth, Tab2ComplexType::hasSiteColumnWidth, Tab2ComplexType::setSiteColumnWidth));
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
        return nl.ixvodex.fews.castor.Tab2ComplexType.class;
    }
}
