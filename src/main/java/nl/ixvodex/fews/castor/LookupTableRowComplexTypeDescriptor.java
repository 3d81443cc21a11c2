/*
 * Tells Castor XML how a LookupTableRowComplexType maps to XML. The type is named
 * LookupTableRowComplexType in the fews namespace and carries input and output as required float
 * attributes. The constructor registers both field descriptors once. The overridden getters then
 * hand back that fixed metadata whenever Castor marshals, unmarshals or validates a row.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class LookupTableRowComplexTypeDescriptor.
 */
public class LookupTableRowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and rows have no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LookupTableRowComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LookupTableRowComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _input
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_input", "input", org.exolab.castor.xml.NodeType.Attribute);
        // Castor reads and writes the attribute through the row's own getter and setter, so the
        // float field itself stays private.
        desc.setHandler(new XmlFieldGetterSetter(LookupTableRowComplexType::getInput, LookupTableRowComplexType::setInput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A row missing the input attribute is rejected, and output below is set up the same way.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _output
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_output", "output", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetter(LookupTableRowComplexType::getOutput, LookupTableRowComplexType::setOutput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LookupTableRowComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor validates rows itself, using the field validators added in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
