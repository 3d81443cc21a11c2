/*
 * Tells Castor how ModifiersComplexType maps to XML. It is an element named ModifiersComplexType
 * in the PI namespace, and its content is a sequence of repeated modifier elements, each bound to
 * a ModifierComplexType.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModifiersComplexTypeDescriptor: the XML form of ModifiersComplexType (a list of modifier elements).
 */
public class ModifiersComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModifiersComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("ModifiersComplexType");
        // With a sequence compositor, child elements are expected in the order their field
        // descriptors are added; this type has only one.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _modifierList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ModifierComplexType.class, "_modifierList", "modifier", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the list through getModifier and appends each parsed item through
        // addModifier. It gets a fresh ModifierComplexType for each item from the constructor
        // reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModifiersComplexType, nl.ixvodex.fews.castor.pi.ModifierComplexType>(ModifiersComplexType::getModifier, ModifiersComplexType::addModifier, nl.ixvodex.fews.castor.pi.ModifierComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Multivalued lets the modifier element repeat any number of times.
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
        return nl.ixvodex.fews.castor.pi.ModifiersComplexType.class;
    }
}
