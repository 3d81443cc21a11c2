/*
 * Describes TableMetadataComplexTypeChoice to Castor as a choice holding one
 * TableMetadataComplexTypeChoiceItem through a container field. The item's own fields therefore
 * appear in place of any wrapper element. TableMetadataComplexTypeDescriptor nests this descriptor
 * for each entry of its list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TableMetadataComplexTypeChoiceDescriptor: the XML form of TableMetadataComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TableMetadataComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TableMetadataComplexTypeChoiceDescriptor() {
        super();
        // No namespace URI is set on this class descriptor, unlike the other descriptors of this
        // package that set one.
        setXMLName("TableMetadataComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tableMetadataComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem.class, "_tableMetadataComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TableMetadataComplexTypeChoice::getTableMetadataComplexTypeChoiceItem, TableMetadataComplexTypeChoice::setTableMetadataComplexTypeChoiceItem, nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItemDescriptor());
        // Each choice object holds a single item; repetition comes from the multivalued list in
        // TableMetadataComplexTypeDescriptor.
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
        return nl.ixvodex.fews.castor.TableMetadataComplexTypeChoice.class;
    }
}
