/*
 * Describes to Castor how an OpenTimeSeriesEditorComplexType maps to XML in the fews namespace: a
 * sequence holding one title element, then zero or more variable elements. Both field descriptors
 * are built once in the constructor, with handlers from the editor type's accessor method
 * references, while the overrides name the mapped class and give no access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OpenTimeSeriesEditorComplexTypeDescriptor: the XML form of OpenTimeSeriesEditorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class OpenTimeSeriesEditorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public OpenTimeSeriesEditorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("OpenTimeSeriesEditorComplexType");
        // The sequence order follows the order of addFieldDescriptor calls, title then variable.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // A single String element, reached through getTitle and setTitle.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OpenTimeSeriesEditorComplexType::getTitle, OpenTimeSeriesEditorComplexType::setTitle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // Reading creates one ScadaVariableComplexType per variable element and passes it to
        // addVariable; writing takes the whole list from getVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<OpenTimeSeriesEditorComplexType, nl.ixvodex.fews.castor.ScadaVariableComplexType>(OpenTimeSeriesEditorComplexType::getVariable, OpenTimeSeriesEditorComplexType::addVariable, nl.ixvodex.fews.castor.ScadaVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // This class has no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.OpenTimeSeriesEditorComplexType.class;
    }
}
