/*
 * Tells Castor how a ReportTableInstanceComplexTypeChoiceItem maps to XML. The constructor
 * registers three single-valued element fields: table, tableRow and timeSeries. Each is reached
 * through the item's own getter and setter. The choice compositor means an item holds one of these
 * elements rather than all three in order. Unlike the sibling descriptors, no namespace is set on
 * the class itself, only on each field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeChoiceItemDescriptor: the XML form of ReportTableInstanceComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ReportTableInstanceComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReportTableInstanceComplexTypeChoiceItemDescriptor() {
        super();
        setXMLName("ReportTableInstanceComplexTypeChoiceItem");
        // Choice rather than sequence: only one of the three element fields added below is
        // expected for a given item.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _table
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // The handler also receives the ReportTableInstanceComplexType constructor, which gives it
        // a way to create the nested table object when reading XML. getTable and setTable do the
        // actual reading and writing on the item.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportTableInstanceComplexTypeChoiceItem::getTable, ReportTableInstanceComplexTypeChoiceItem::setTable, nl.ixvodex.fews.castor.ReportTableInstanceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Fields are registered in the order added here. A new element needs the same block:
        // descriptor, handler, namespace, multiplicity, validator and add.
        addFieldDescriptor(desc);

        //-- _tableRow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType.class, "_tableRow", "tableRow", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportTableInstanceComplexTypeChoiceItem::getTableRow, ReportTableInstanceComplexTypeChoiceItem::setTableRow, nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableTimeSeriesComplexType.class, "_timeSeries", "timeSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportTableInstanceComplexTypeChoiceItem::getTimeSeries, ReportTableInstanceComplexTypeChoiceItem::setTimeSeries, nl.ixvodex.fews.castor.TableTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null, so no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This must name the class whose getters and setters the handlers above call, or the
        // method references would not fit the objects Castor passes in.
        return nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem.class;
    }
}
