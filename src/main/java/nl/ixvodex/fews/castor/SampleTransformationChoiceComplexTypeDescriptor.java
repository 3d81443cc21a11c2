/*
 * Tells Castor how SampleTransformationChoiceComplexType maps to XML. The constructor stores the
 * namespace and XML name through the superclass setters rather than in fields of its own. It then
 * registers element descriptors for equidistant, nonEquidistant and historical, each bound by
 * method references to the type's getter, setter and a constructor for the child type. All three
 * are elements, and each carries a FieldValidator with default settings.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SampleTransformationChoiceComplexTypeDescriptor: the XML form of SampleTransformationChoiceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SampleTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SampleTransformationChoiceComplexTypeDescriptor() {
        super();
        // Held by the superclass, so its inherited getters return this namespace and the XML name
        // set on the next line.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SampleTransformationChoiceComplexType");
        // Sequence compositor: the children are expected in the order they are added, which is
        // equidistant, nonEquidistant, historical.
        setCompositorAsSequence();
        // One local is reused for all three field descriptors.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _equidistant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleEquidistantComplexType.class, "_equidistant", "equidistant", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the equidistant field, and the constructor reference
        // creates a new SampleEquidistantComplexType when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SampleTransformationChoiceComplexType::getEquidistant, SampleTransformationChoiceComplexType::setEquidistant, nl.ixvodex.fews.castor.SampleEquidistantComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A FieldValidator with no occurrence bounds set, so the FieldValidator defaults apply to
        // this field.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nonEquidistant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleNonEquidistantComplexType.class, "_nonEquidistant", "nonEquidistant", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as equidistant, for the nonEquidistant child and its own type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SampleTransformationChoiceComplexType::getNonEquidistant, SampleTransformationChoiceComplexType::setNonEquidistant, nl.ixvodex.fews.castor.SampleNonEquidistantComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _historical
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleHistoricalComplexType.class, "_historical", "historical", org.exolab.castor.xml.NodeType.Element);
        // Third and last child in the sequence, bound to the historical getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SampleTransformationChoiceComplexType::getHistorical, SampleTransformationChoiceComplexType::setHistorical, nl.ixvodex.fews.castor.SampleHistoricalComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the class that Castor instantiates for the element.
        return nl.ixvodex.fews.castor.SampleTransformationChoiceComplexType.class;
    }
}
