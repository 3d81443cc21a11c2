/*
 * Describes to Castor the XML form of ScadaPanelActionComplexType. The constructor registers three
 * single-valued child elements in sequence order: openDisplay, runWorkflow and switchToScadaPanel.
 * Each one is bound to the bean's matching getter and setter and to the nested type's constructor.
 * The overrides name the bean class and leave the access mode unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelActionComplexTypeDescriptor: the XML form of ScadaPanelActionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScadaPanelActionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScadaPanelActionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScadaPanelActionComplexType");
        // A sequence compositor means these elements are expected in the order they are registered
        // below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _openDisplay
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OpenDisplayComplexType.class, "_openDisplay", "openDisplay", org.exolab.castor.xml.NodeType.Element);
        // Besides getter and setter, this handler takes OpenDisplayComplexType::new, which gives
        // it a way to create the nested value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScadaPanelActionComplexType::getOpenDisplay, ScadaPanelActionComplexType::setOpenDisplay, nl.ixvodex.fews.castor.OpenDisplayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the action holds one openDisplay value, not a list.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runWorkflow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RunWorkflowComplexType.class, "_runWorkflow", "runWorkflow", org.exolab.castor.xml.NodeType.Element);
        // runWorkflow follows the same pattern with a RunWorkflowComplexType value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScadaPanelActionComplexType::getRunWorkflow, ScadaPanelActionComplexType::setRunWorkflow, nl.ixvodex.fews.castor.RunWorkflowComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _switchToScadaPanel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType.class, "_switchToScadaPanel", "switchToScadaPanel", org.exolab.castor.xml.NodeType.Element);
        // switchToScadaPanel is the last element in the sequence, and its value is a
        // SwitchToScadaPanelComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScadaPanelActionComplexType::getSwitchToScadaPanel, ScadaPanelActionComplexType::setSwitchToScadaPanel, nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves no access mode set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links the descriptor to the bean class it reads into and writes from.
        return nl.ixvodex.fews.castor.ScadaPanelActionComplexType.class;
    }
}
