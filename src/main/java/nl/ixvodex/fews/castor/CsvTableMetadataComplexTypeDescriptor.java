/*
 * Describes CsvTableMetadataComplexType as a sequence holding an unbounded list of choice
 * wrappers, each carrying one column definition. Its single field is a multivalued container whose
 * nested class descriptor is created here, so Castor goes from table metadata to wrapper to item
 * to reach the column elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CsvTableMetadataComplexTypeDescriptor: the XML form of CsvTableMetadataComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CsvTableMetadataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CsvTableMetadataComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CsvTableMetadataComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _csvTableMetadataComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice.class, "_csvTableMetadataComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Each column element read yields a new wrapper from the constructor reference, appended
        // with addCsvTableMetadataComplexTypeChoice; marshalling reads them back in list order, so
        // a table with three columns holds three wrappers.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CsvTableMetadataComplexType, nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice>(CsvTableMetadataComplexType::getCsvTableMetadataComplexTypeChoice, CsvTableMetadataComplexType::addCsvTableMetadataComplexTypeChoice, nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice::new));
        // Because the list is a container, it has no element of its own; column elements sit
        // directly under the table metadata element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceDescriptor());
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
        return nl.ixvodex.fews.castor.CsvTableMetadataComplexType.class;
    }
}
