/*
 * Describes to Castor the XML of AnnotationValueTypesComplexTypeItem, which has three
 * single-valued element fields: an enumerations CSV file, an inline enumeration and a string value
 * type. Reading a field creates a new instance of its type through the constructor reference and
 * hands it to the setter; writing reads it through the getter. The class itself gets no namespace,
 * while every field sets the fews namespace on its own element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnnotationValueTypesComplexTypeItemDescriptor: the XML form of AnnotationValueTypesComplexTypeItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class AnnotationValueTypesComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AnnotationValueTypesComplexTypeItemDescriptor() {
        super();
        // Only the XML name is set here. With no namespace on the class, the fews namespace
        // appears only through each field descriptor below.
        setXMLName("AnnotationValueTypesComplexTypeItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _enumerationsCsvFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnnotationEnumerationsCsvFileComplexType.class, "_enumerationsCsvFile", "enumerationsCsvFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnnotationValueTypesComplexTypeItem::getEnumerationsCsvFile, AnnotationValueTypesComplexTypeItem::setEnumerationsCsvFile, nl.ixvodex.fews.castor.AnnotationEnumerationsCsvFileComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one enumerationsCsvFile element is mapped, into one object rather
        // than a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _enumeration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnnotationEnumerationComplexType.class, "_enumeration", "enumeration", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnnotationValueTypesComplexTypeItem::getEnumeration, AnnotationValueTypesComplexTypeItem::setEnumeration, nl.ixvodex.fews.castor.AnnotationEnumerationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _string
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnnotationPropertyValueTypeComplexType.class, "_string", "string", org.exolab.castor.xml.NodeType.Element);
        // The element named string is bound to AnnotationPropertyValueTypeComplexType rather than
        // java.lang.String. Its data is therefore carried in that type's id attribute, not as
        // element text.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnnotationValueTypesComplexTypeItem::getString, AnnotationValueTypesComplexTypeItem::setString, nl.ixvodex.fews.castor.AnnotationPropertyValueTypeComplexType::new));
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
        return nl.ixvodex.fews.castor.AnnotationValueTypesComplexTypeItem.class;
    }
}
