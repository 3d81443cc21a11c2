/*
 * Describes BoolPropertyComplexType to Castor in the PI namespace: the key and value strings, both
 * written as attributes, each bound to the class's getter and setter through method references.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class BoolPropertyComplexTypeDescriptor: the XML form of BoolPropertyComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class BoolPropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public BoolPropertyComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("BoolPropertyComplexType");
        // The sequence compositor sets no order here, because both fields are attributes and no
        // element descriptor is added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _key
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_key", "key", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BoolPropertyComplexType::getKey, BoolPropertyComplexType::setKey));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // The FieldValidator sets no minOccurs, so key and value are both optional. It has no type
        // validator either, so value accepts any text, not just true or false.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(BoolPropertyComplexType::getValue, BoolPropertyComplexType::setValue));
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
        return nl.ixvodex.fews.castor.pi.BoolPropertyComplexType.class;
    }
}
