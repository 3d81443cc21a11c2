/*
 * Maps ListComplexType to XML as the element's own text content plus three attributes: number,
 * type and seperator. The namespace and XML name are stored through the base class setters in the
 * constructor instead of by overriding the getters, so the base class answers getNameSpaceURI and
 * getXMLName. Each property gets a field descriptor bound to the bean's accessors and a default
 * FieldValidator with no extra bounds.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ListComplexTypeDescriptor: the XML form of ListComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ListComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ListComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ListComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _data
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_data", "PCDATA", org.exolab.castor.xml.NodeType.Text);
        // A Text node named PCDATA maps the character content of the element itself to data,
        // rather than a child element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ListComplexType::getData, ListComplexType::setData));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _number
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_number", "number", org.exolab.castor.xml.NodeType.Attribute);
        // number is a primitive int, which cannot be null, so the handler also receives hasNumber
        // and deleteNumber to report and clear whether a value is present.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ListComplexType::getNumber, ListComplexType::hasNumber, ListComplexType::setNumber, ListComplexType::deleteNumber));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Attribute);
        // type and seperator are enum types, so each plain getter-setter pair is wrapped in an
        // EnumFieldHandler that converts between the attribute text and the enum value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ListComplexType::getType, ListComplexType::setType)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _seperator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SeperaterEnumStringType.class, "_seperator", "seperator", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SeperaterEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ListComplexType::getSeperator, ListComplexType::setSeperator)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode to Castor's default.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ListComplexType.class;
    }
}
