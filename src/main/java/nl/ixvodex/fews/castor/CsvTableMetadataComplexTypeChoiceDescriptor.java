/*
 * Describes the one-item wrapper that CsvTableMetadataComplexType keeps in its list: a single
 * container field holding a CsvTableMetadataComplexTypeChoiceItem. The wrapper has no element of
 * its own and hands the column elements to the item descriptor that it creates and attaches to
 * that field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CsvTableMetadataComplexTypeChoiceDescriptor: the XML form of CsvTableMetadataComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CsvTableMetadataComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CsvTableMetadataComplexTypeChoiceDescriptor() {
        super();
        setXMLName("CsvTableMetadataComplexTypeChoice");
        // Choice compositor: the wrapper carries one alternative, through the single field below.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _csvTableMetadataComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem.class, "_csvTableMetadataComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // A fresh item comes from the no-argument constructor reference and is stored through the
        // setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoice::getCsvTableMetadataComplexTypeChoiceItem, CsvTableMetadataComplexTypeChoice::setCsvTableMetadataComplexTypeChoiceItem, nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem::new));
        // As a container, the field has no element of its own, so the name given above is not
        // matched; the item descriptor attached next decides which child element fills it.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice.class;
    }
}
