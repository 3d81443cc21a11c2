/*
 * Describes to Castor how a TrendDisplayGeneralComplexType maps to XML in the package's namespace.
 * The constructor registers one field descriptor for each field, each bound to the bean's getter
 * and setter by method reference. The sequence compositor fixes the element order as
 * agoPeriodLength, then displayName, with thresholdId written as an attribute. The descriptor
 * keeps no state beyond what the constructor sets up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TrendDisplayGeneralComplexTypeDescriptor: the XML form of TrendDisplayGeneralComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TrendDisplayGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TrendDisplayGeneralComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TrendDisplayGeneralComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _agoPeriodLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_agoPeriodLength", "agoPeriodLength", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler also receives the RelativeTimeComplexType
        // constructor, which the String handlers below are not given.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TrendDisplayGeneralComplexType::getAgoPeriodLength, TrendDisplayGeneralComplexType::setAgoPeriodLength, nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendDisplayGeneralComplexType::getDisplayName, TrendDisplayGeneralComplexType::setDisplayName));
        // Marks String as an immutable field type, as is done for every String field in these
        // descriptors and for none of the complex-type fields.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdId", "thresholdId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TrendDisplayGeneralComplexType::getThresholdId, TrendDisplayGeneralComplexType::setThresholdId));
        // No namespace URI is set for this attribute, unlike the two element fields, so
        // thresholdId is not namespace-qualified.
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.TrendDisplayGeneralComplexType.class;
    }
}
