/*
 * Describes to Castor how a TwoDimensionalLookupTableRowComplexType maps to XML in the fews
 * namespace. The constructor registers one descriptor for each of the row's three float fields.
 * Each is an attribute whose handler reads and writes the row through method references to its
 * getter and setter. The overridden getters then report the Java class, namespace and XML name
 * that Castor uses when marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class TwoDimensionalLookupTableRowComplexTypeDescriptor.
 */
public class TwoDimensionalLookupTableRowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TwoDimensionalLookupTableRowComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TwoDimensionalLookupTableRowComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _input1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_input1", "input1", org.exolab.castor.xml.NodeType.Attribute);
        // A row read from input1="0.5" ends with getInput1() returning 0.5f, because the handler
        // passes the parsed value to setInput1.
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupTableRowComplexType::getInput1, TwoDimensionalLookupTableRowComplexType::setInput1));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each of the three attributes is marked required. Without this, a missing attribute would
        // leave the primitive float at its default 0.0f, and nothing would tell it apart from a
        // real zero.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // desc still refers to the object just registered, so this validator applies to the
        // registered field.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _input2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_input2", "input2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupTableRowComplexType::getInput2, TwoDimensionalLookupTableRowComplexType::setInput2));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _output
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_output", "output", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupTableRowComplexType::getOutput, TwoDimensionalLookupTableRowComplexType::setOutput));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is given for this class.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, so validation follows the field
        // descriptors built in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
