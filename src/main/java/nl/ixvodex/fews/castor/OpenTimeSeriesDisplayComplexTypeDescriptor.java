/*
 * Describes to Castor how an OpenTimeSeriesDisplayComplexType maps to XML in the fews namespace: a
 * sequence of one title element followed by any number of variable elements. The constructor
 * builds both field descriptors once, each with a handler made from the type's accessor method
 * references, and the overrides report the mapped class and no access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OpenTimeSeriesDisplayComplexTypeDescriptor: the XML form of OpenTimeSeriesDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class OpenTimeSeriesDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public OpenTimeSeriesDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("OpenTimeSeriesDisplayComplexType");
        // Title is added before variable below, so in this sequence the title element comes first.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // The title is a single String element, read and written through getTitle and setTitle.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OpenTimeSeriesDisplayComplexType::getTitle, OpenTimeSeriesDisplayComplexType::setTitle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // Each variable element read is turned into a new ScadaVariableComplexType through the
        // constructor reference and appended with addVariable; when writing, getVariable supplies
        // them all.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<OpenTimeSeriesDisplayComplexType, nl.ixvodex.fews.castor.ScadaVariableComplexType>(OpenTimeSeriesDisplayComplexType::getVariable, OpenTimeSeriesDisplayComplexType::addVariable, nl.ixvodex.fews.castor.ScadaVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType.class;
    }
}
