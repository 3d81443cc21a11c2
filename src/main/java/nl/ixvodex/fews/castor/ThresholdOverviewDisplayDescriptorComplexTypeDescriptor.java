/*
 * Describes to Castor how a ThresholdOverviewDisplayDescriptorComplexType is read from and written
 * to XML in the fews namespace. The constructor registers a single field, a choice object. It is
 * marked as a container, so the choice's own elements appear directly inside this type's element,
 * and the nested choice descriptor resolves them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexTypeDescriptor: the XML form of ThresholdOverviewDisplayDescriptorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewDisplayDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewDisplayDescriptorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ThresholdOverviewDisplayDescriptorComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _thresholdOverviewDisplayDescriptorComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice.class, "_thresholdOverviewDisplayDescriptorComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and sets the choice through the bound class. It builds a new choice
        // with its no-argument constructor when unmarshalling needs one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayDescriptorComplexType::getThresholdOverviewDisplayDescriptorComplexTypeChoice, ThresholdOverviewDisplayDescriptorComplexType::setThresholdOverviewDisplayDescriptorComplexTypeChoice, nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice::new));
        // Container mode is why the placeholder XML name above is never matched or written; only
        // the choice's children appear.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceDescriptor());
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
        // Links this descriptor to the bound class, so Castor can find it for objects of that
        // type.
        return nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType.class;
    }
}
