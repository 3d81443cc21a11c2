/*
 * Tells Castor how a Target is written to and read from a "Target" element in the fews namespace.
 * The constructor builds one field descriptor per Target field and registers it, and the overrides
 * report the described class. Each descriptor pairs an XML node kind with a handler built from
 * Target's own method references, so the handler reads values through the getters and stores them
 * through the setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TargetDescriptor: the XML form of Target: the target value is the element's text, its limits are attributes.
 */
public class TargetDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TargetDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("Target");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _content
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_content", "PCDATA", org.exolab.castor.xml.NodeType.Text);
        // The content handler gets only a getter and a setter, because Target keeps no presence
        // flag for its content; an element whose value was never set reads back as the float
        // default 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Target::getContent, Target::setContent));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _limitDown
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitDown", "limitDown", org.exolab.castor.xml.NodeType.Attribute);
        // The required-primitive handler is also given hasLimitDown, which in Target turns true
        // only after setLimitDown runs. A limit of 0.0 that was set can therefore be told apart
        // from one that was never set, even though both floats hold 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Target::getLimitDown, Target::hasLimitDown, Target::setLimitDown));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _limitUp
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitUp", "limitUp", org.exolab.castor.xml.NodeType.Attribute);
        // Same three-reference pattern as limitDown. Neither attribute descriptor sets a
        // namespace, while the element descriptors in the other descriptors here each do.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Target::getLimitUp, Target::hasLimitUp, Target::setLimitUp));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for Target.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Target.class;
    }
}
