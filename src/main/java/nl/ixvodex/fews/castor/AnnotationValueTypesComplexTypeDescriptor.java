/*
 * Tells Castor how AnnotationValueTypesComplexType maps to XML: the type sits in the fews
 * namespace under its own XML name, and its only field is a list of
 * AnnotationValueTypesComplexTypeItem objects. Reading adds each parsed item through
 * addAnnotationValueTypesComplexTypeItem, and writing reads the list back through the getter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnnotationValueTypesComplexTypeDescriptor: the XML form of AnnotationValueTypesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class AnnotationValueTypesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AnnotationValueTypesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AnnotationValueTypesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument, the item constructor, lets the handler create a fresh item for each
        // occurrence it reads.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AnnotationValueTypesComplexType, nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItem>(AnnotationValueTypesComplexType::getAnnotationValueTypesComplexTypeItem, AnnotationValueTypesComplexType::addAnnotationValueTypesComplexTypeItem, nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItem::new));
        // As a container, the field has no element of its own; the items' child elements sit
        // directly inside the parent. The placeholder XML name above is therefore not expected to
        // be written or matched.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItemDescriptor());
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
        return nl.ixvodex.fews.castor.AnnotationValueTypesComplexType.class;
    }
}
