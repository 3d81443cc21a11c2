/*
 * Tells Castor how BodyType maps to XML: as the type named BodyType in the fews namespace, whose
 * single string value is bound to the element's text content rather than to an attribute or a
 * child element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class BodyTypeDescriptor: the XML form of BodyType: its text is the element's content.
 */
public class BodyTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public BodyTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("BodyType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Text);
        // Reads and writes go through BodyType's getter and setter, so the field stays private.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BodyType::getValue, BodyType::setValue));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.BodyType.class;
    }
}
