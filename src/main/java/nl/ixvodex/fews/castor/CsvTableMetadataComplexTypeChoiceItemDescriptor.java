/*
 * Describes CsvTableMetadataComplexTypeChoiceItem, the holder of one CSV column definition, as a
 * choice among five elements: stringColumn, integerColumn, doubleColumn, booleanColumn and
 * dateTimeColumn. Each field ties its element to a typed getter and setter pair and builds the
 * column object through a constructor reference. The first four share CsvColumnComplexType, and
 * only dateTimeColumn uses DateTimeCsvColumnComplexType. This descriptor is reached through the
 * container field of the choice wrapper, which the table metadata descriptor lists in turn.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CsvTableMetadataComplexTypeChoiceItemDescriptor: the XML form of CsvTableMetadataComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CsvTableMetadataComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CsvTableMetadataComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("CsvTableMetadataComplexTypeChoiceItem");
        // Choice compositor: one item stands for one column. For a table holding stringColumn then
        // doubleColumn, the first element fills the stringColumn of a new item and the second
        // fills the doubleColumn of another item, each inside its own wrapper.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _stringColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvColumnComplexType.class, "_stringColumn", "stringColumn", org.exolab.castor.xml.NodeType.Element);
        // The four plain column kinds differ only in element name and accessor pair; each builds a
        // CsvColumnComplexType carrying name and displayName.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoiceItem::getStringColumn, CsvTableMetadataComplexTypeChoiceItem::setStringColumn, nl.ixvodex.fews.castor.CsvColumnComplexType::new));
        // The namespace is set per field because this class descriptor declares none itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _integerColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvColumnComplexType.class, "_integerColumn", "integerColumn", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoiceItem::getIntegerColumn, CsvTableMetadataComplexTypeChoiceItem::setIntegerColumn, nl.ixvodex.fews.castor.CsvColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _doubleColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvColumnComplexType.class, "_doubleColumn", "doubleColumn", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoiceItem::getDoubleColumn, CsvTableMetadataComplexTypeChoiceItem::setDoubleColumn, nl.ixvodex.fews.castor.CsvColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _booleanColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvColumnComplexType.class, "_booleanColumn", "booleanColumn", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoiceItem::getBooleanColumn, CsvTableMetadataComplexTypeChoiceItem::setBooleanColumn, nl.ixvodex.fews.castor.CsvColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dateTimeColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeCsvColumnComplexType.class, "_dateTimeColumn", "dateTimeColumn", org.exolab.castor.xml.NodeType.Element);
        // Only the date-time column builds a DateTimeCsvColumnComplexType. A new column kind
        // therefore needs its own block like this one, and matching getter and setter on the item
        // class.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CsvTableMetadataComplexTypeChoiceItem::getDateTimeColumn, CsvTableMetadataComplexTypeChoiceItem::setDateTimeColumn, nl.ixvodex.fews.castor.DateTimeCsvColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is declared for the item class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor creates and reads CsvTableMetadataComplexTypeChoiceItem instances through this
        // descriptor.
        return nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem.class;
    }
}
