/*
 * Gives Castor the XML form of ReportTableRowInstanceComplexType, laid out like the table
 * descriptor. It has id, formatId and name as string attributes, followed by a repeating
 * timeSeries element. The attributes go through plain getter and setter pairs. Each timeSeries
 * element read from XML is passed to addTimeSeries, and the whole list is taken from getTimeSeries
 * when writing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportTableRowInstanceComplexTypeDescriptor: the XML form of ReportTableRowInstanceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportTableRowInstanceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReportTableRowInstanceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ReportTableRowInstanceComplexType");
        // In a sequence the elements follow the order of the descriptors added below. Here
        // timeSeries is the only element, and the attributes have no order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableRowInstanceComplexType::getId, ReportTableRowInstanceComplexType::setId));
        // The string attributes are marked immutable, so each is replaced as a whole through its
        // setter.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _formatId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableRowInstanceComplexType::getFormatId, ReportTableRowInstanceComplexType::setFormatId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReportTableRowInstanceComplexType::getName, ReportTableRowInstanceComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableTimeSeriesComplexType.class, "_timeSeriesList", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        // Unlike the table descriptor's choice list, this list is not a container: each entry is
        // its own timeSeries element, repeated once per entry. The constructor reference gives the
        // handler a way to create each new TableTimeSeriesComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportTableRowInstanceComplexType, nl.ixvodex.fews.castor.TableTimeSeriesComplexType>(ReportTableRowInstanceComplexType::getTimeSeries, ReportTableRowInstanceComplexType::addTimeSeries, nl.ixvodex.fews.castor.TableTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field as a list, so several timeSeries elements map onto the one list field
        // instead of the last overwriting the others.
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
        // Ties this descriptor to the row type whose getters, setters and addTimeSeries the
        // handlers call.
        return nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType.class;
    }
}
