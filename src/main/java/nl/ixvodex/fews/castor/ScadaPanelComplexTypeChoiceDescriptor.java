package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelComplexTypeChoiceDescriptor: the XML form of ScadaPanelComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScadaPanelComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScadaPanelComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ScadaPanelComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _scadaPanelComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem.class, "_scadaPanelComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScadaPanelComplexTypeChoice::getScadaPanelComplexTypeChoiceItem, ScadaPanelComplexTypeChoice::setScadaPanelComplexTypeChoiceItem, nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice.class;
    }
}
