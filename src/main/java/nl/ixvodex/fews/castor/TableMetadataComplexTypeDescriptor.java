/*
 * Describes TableMetadataComplexType to Castor: a name attribute followed by a repeatable list of
 * TableMetadataComplexTypeChoice objects. The list field is a multivalued container described by
 * TableMetadataComplexTypeChoiceDescriptor, which in turn nests the choice item descriptor. The
 * item elements therefore stand directly inside this element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TableMetadataComplexTypeDescriptor: the XML form of TableMetadataComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TableMetadataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TableMetadataComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TableMetadataComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // As an attribute, name gets no namespace URI, and without setRequired or a minimum it may
        // be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TableMetadataComplexType::getName, TableMetadataComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tableMetadataComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice.class, "_tableMetadataComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the list getter, the add method for a single entry, and the
        // TableMetadataComplexTypeChoice constructor for entries read from XML.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TableMetadataComplexType, nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice>(TableMetadataComplexType::getTableMetadataComplexTypeChoice, TableMetadataComplexType::addTableMetadataComplexTypeChoice, nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceDescriptor());
        // Multivalued with a default validator, so the list may hold any number of entries,
        // including none.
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
        return nl.ixvodex.fews.castor.TableMetadataComplexType.class;
    }
}
