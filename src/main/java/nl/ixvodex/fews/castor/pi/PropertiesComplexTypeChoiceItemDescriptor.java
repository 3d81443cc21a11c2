/*
 * Describes PropertiesComplexTypeChoiceItem as six single-valued element fields: string, int,
 * float, double, bool and dateTime. Each field is bound to its own typed property class in the PI
 * namespace. Every block follows one pattern. An XML field descriptor names the Java field and the
 * element, a handler joins the item's getter and setter with a constructor reference, and a
 * FieldValidator is attached before the descriptor is registered. The descriptor itself sets only
 * an XML name and no namespace, so the namespace is carried by each field.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class PropertiesComplexTypeChoiceItemDescriptor: the XML form of PropertiesComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PropertiesComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PropertiesComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("PropertiesComplexTypeChoiceItem");
        // With a sequence compositor, the order in which fields are added below is the element
        // order: string, int, float, double, bool, dateTime.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _string
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.StringPropertyComplexType.class, "_string", "string", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the value through the item's getString and setString, and
        // the StringPropertyComplexType constructor reference lets it make the value object when
        // the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getString, PropertiesComplexTypeChoiceItem::setString, nl.ixvodex.fews.castor.pi.StringPropertyComplexType::new));
        // The element's namespace in the document has to agree with this URI for the element to
        // match this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // The field holds one StringPropertyComplexType, not a list; several values are kept as
        // several items in PropertiesComplexTypeChoice's list.
        desc.setMultivalued(false);
        // No minOccurs is set on this validator, unlike the required timeSeriesSet in
        // QualityTimeSeriesModifierComplexTypeDescriptor.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _int
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.IntPropertyComplexType.class, "_int", "int", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as string; only the property class, element name and accessors differ.
        // Adding another property kind means copying a block with all three changed together.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getInt, PropertiesComplexTypeChoiceItem::setInt, nl.ixvodex.fews.castor.pi.IntPropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _float
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.FloatPropertyComplexType.class, "_float", "float", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getFloat, PropertiesComplexTypeChoiceItem::setFloat, nl.ixvodex.fews.castor.pi.FloatPropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _double
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DoublePropertyComplexType.class, "_double", "double", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getDouble, PropertiesComplexTypeChoiceItem::setDouble, nl.ixvodex.fews.castor.pi.DoublePropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _bool
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.BoolPropertyComplexType.class, "_bool", "bool", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getBool, PropertiesComplexTypeChoiceItem::setBool, nl.ixvodex.fews.castor.pi.BoolPropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimePropertyComplexType.class, "_dateTime", "dateTime", org.exolab.castor.xml.NodeType.Element);
        // Last in the sequence, so a block appended after this one becomes the item's final
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesComplexTypeChoiceItem::getDateTime, PropertiesComplexTypeChoiceItem::setDateTime, nl.ixvodex.fews.castor.pi.DateTimePropertyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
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
        // Ties this descriptor to PropertiesComplexTypeChoiceItem, the class whose accessors all
        // six handlers above use.
        return nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem.class;
    }
}
