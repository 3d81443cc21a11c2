/*
 * Describes to Castor how MultiDimensionalTableLookUpComplexTypeChoice maps to XML in the fews
 * namespace, as element children rowwise, columnwise and rowdata. Each is a list field bound to
 * the choice class's get and add methods. MultiDimensionalTableLookUpComplexTypeDescriptor creates
 * one of these and attaches it to its container field, so these elements are read and written
 * inside that parent type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MultiDimensionalTableLookUpComplexTypeChoiceDescriptor: the XML form of MultiDimensionalTableLookUpComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MultiDimensionalTableLookUpComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MultiDimensionalTableLookUpComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MultiDimensionalTableLookUpComplexTypeChoice");
        // Choice compositor: the three fields below are alternatives, so a valid instance is
        // expected to carry one of them, not a mix.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _rowwiseList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ListComplexType.class, "_rowwiseList", "rowwise", org.exolab.castor.xml.NodeType.Element);
        // rowwise and columnwise both hold ListComplexType items and differ only in XML name and
        // accessor pair, so swapping the method references here would route rowwise elements into
        // the columnwise list.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultiDimensionalTableLookUpComplexTypeChoice, nl.ixvodex.fews.castor.ListComplexType>(MultiDimensionalTableLookUpComplexTypeChoice::getRowwise, MultiDimensionalTableLookUpComplexTypeChoice::addRowwise, nl.ixvodex.fews.castor.ListComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated rowwise elements are appended one by one through addRowwise.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnwiseList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ListComplexType.class, "_columnwiseList", "columnwise", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultiDimensionalTableLookUpComplexTypeChoice, nl.ixvodex.fews.castor.ListComplexType>(MultiDimensionalTableLookUpComplexTypeChoice::getColumnwise, MultiDimensionalTableLookUpComplexTypeChoice::addColumnwise, nl.ixvodex.fews.castor.ListComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rowdataList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColumnDataComplexType.class, "_rowdataList", "rowdata", org.exolab.castor.xml.NodeType.Element);
        // rowdata items are ColumnDataComplexType, unlike the two ListComplexType fields above.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultiDimensionalTableLookUpComplexTypeChoice, nl.ixvodex.fews.castor.ColumnDataComplexType>(MultiDimensionalTableLookUpComplexTypeChoice::getRowdata, MultiDimensionalTableLookUpComplexTypeChoice::addRowdata, nl.ixvodex.fews.castor.ColumnDataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * The handlers above use MultiDimensionalTableLookUpComplexTypeChoice method references, so
     * this must return that same class.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexTypeChoice.class;
    }
}
