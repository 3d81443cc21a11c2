/*
 * Maps CsvColumnComplexType, a bean with two String properties, to XML in the fews namespace, with
 * name as an attribute and displayName as a child element. The constructor builds one field
 * descriptor per property, each wired to the bean's getter and setter, and the overrides name the
 * mapped class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CsvColumnComplexTypeDescriptor: the XML form of CsvColumnComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CsvColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CsvColumnComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CsvColumnComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // Castor reads name through the getter when marshalling and stores it through the setter
        // when unmarshalling; an absent attribute means the setter is not called.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CsvColumnComplexType::getName, CsvColumnComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CsvColumnComplexType::getDisplayName, CsvColumnComplexType::setDisplayName));
        desc.setImmutable(true);
        // Only the element field carries the fews namespace URI; the name attribute above has
        // none.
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
        // CsvColumnComplexType is the type used for the string, integer, double and boolean column
        // fields of the choice item.
        return nl.ixvodex.fews.castor.CsvColumnComplexType.class;
    }
}
