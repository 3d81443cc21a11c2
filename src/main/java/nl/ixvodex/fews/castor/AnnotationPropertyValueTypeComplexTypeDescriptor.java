package nl.ixvodex.fews.castor;

/**
 * Class AnnotationPropertyValueTypeComplexTypeDescriptor: the XML form of AnnotationPropertyValueTypeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class AnnotationPropertyValueTypeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AnnotationPropertyValueTypeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AnnotationPropertyValueTypeComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnnotationPropertyValueTypeComplexType::getId, AnnotationPropertyValueTypeComplexType::setId));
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
        return nl.ixvodex.fews.castor.AnnotationPropertyValueTypeComplexType.class;
    }
}
