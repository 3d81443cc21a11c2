/*
 * Tells Castor how DescriptiveStatisticalFunctionGroupComplexType maps to XML in the fews
 * namespace: an unqualified name attribute, then any number of namespace-qualified
 * descriptiveFunction elements. Each field descriptor links an XML name to the class's accessor
 * method references and is registered with addFieldDescriptor, so the base class can marshal and
 * unmarshal by walking them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DescriptiveStatisticalFunctionGroupComplexTypeDescriptor: the XML form of DescriptiveStatisticalFunctionGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DescriptiveStatisticalFunctionGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DescriptiveStatisticalFunctionGroupComplexTypeDescriptor() {
        super();
        // These values are kept in the base class rather than in fields of this class, so the
        // inherited getNameSpaceURI and getXMLName report them.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DescriptiveStatisticalFunctionGroupComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DescriptiveStatisticalFunctionGroupComplexType::getName, DescriptiveStatisticalFunctionGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _descriptiveFunctionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType.class, "_descriptiveFunctionList", "descriptiveFunction", org.exolab.castor.xml.NodeType.Element);
        // The handler is given the array getter for reading the whole list, and both a constructor
        // reference and addDescriptiveFunction so that each entry read from XML can be created and
        // appended.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DescriptiveStatisticalFunctionGroupComplexType, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType>(DescriptiveStatisticalFunctionGroupComplexType::getDescriptiveFunction, DescriptiveStatisticalFunctionGroupComplexType::addDescriptiveFunction, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Null means this descriptor names no access mode of its own.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType.class;
    }
}
