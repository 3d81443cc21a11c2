/*
 * Maps a TrendGroupComplexType to XML. The id, name and thresholdId fields become attributes,
 * description becomes a leading element, and the choice bean is a container whose content comes
 * from TrendGroupComplexTypeChoiceDescriptor. The sequence compositor puts description before the
 * choice's timeSeriesSet or child elements. Getter and setter method references tie each field to
 * the bean, so renaming a bean accessor means changing the reference here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TrendGroupComplexTypeDescriptor: the XML form of TrendGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TrendGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TrendGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TrendGroupComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendGroupComplexType::getDescription, TrendGroupComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Like name and thresholdId below, id is an attribute with no namespace set.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendGroupComplexType::getId, TrendGroupComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendGroupComplexType::getName, TrendGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdId", "thresholdId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendGroupComplexType::getThresholdId, TrendGroupComplexType::setThresholdId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _trendGroupComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice.class, "_trendGroupComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TrendGroupComplexType::getTrendGroupComplexTypeChoice, TrendGroupComplexType::setTrendGroupComplexTypeChoice, nl.ixvodex.fews.castor.TrendGroupComplexTypeChoice::new));
        // Marks the choice as having no element of its own, so bare timeSeriesSet or child
        // elements in the group map onto it rather than a wrapper element under the placeholder
        // name.
        desc.setContainer(true);
        // The nested descriptor supplies the container's fields. For example, a group with id g1
        // and two child entries is written as attribute id="g1", then the description element if
        // set, then two child elements, each with its foreignKey attribute.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TrendGroupComplexTypeChoiceDescriptor());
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
        return nl.ixvodex.fews.castor.TrendGroupComplexType.class;
    }
}
