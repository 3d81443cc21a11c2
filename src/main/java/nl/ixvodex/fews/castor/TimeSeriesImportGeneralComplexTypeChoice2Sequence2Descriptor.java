/*
 * Describes to Castor how TimeSeriesImportGeneralComplexTypeChoice2Sequence2 maps to XML in the
 * fews namespace. The constructor registers four field descriptors, each wired to the bound class
 * through getter and setter method references. All four are mapped as elements: two strings, one
 * optional int, and one nested sequence object that has its own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence2Descriptor: the XML form of TimeSeriesImportGeneralComplexTypeChoice2Sequence2 (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence2Descriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportGeneralComplexTypeChoice2Sequence2");
        // With a sequence compositor the elements are read and written in the order their
        // descriptors are added below. Reordering the addFieldDescriptor calls changes the element
        // order Castor expects.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _jdbcDriverClass
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jdbcDriverClass", "jdbcDriverClass", org.exolab.castor.xml.NodeType.Element);
        // The string fields pass only a getter and a setter, so an absent element leaves the value
        // null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence2::getJdbcDriverClass, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::setJdbcDriverClass));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _jdbcConnectionString
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jdbcConnectionString", "jdbcConnectionString", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence2::getJdbcConnectionString, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::setJdbcConnectionString));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _jdbcConnectionTimeOutMillis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_jdbcConnectionTimeOutMillis", "jdbcConnectionTimeOutMillis", org.exolab.castor.xml.NodeType.Element);
        // The has and delete methods are passed as well as the getter and setter. The int field
        // has a primitive type, so this is how an unset value is told apart from 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice2Sequence2::getJdbcConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::hasJdbcConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::setJdbcConnectionTimeOutMillis, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::deleteJdbcConnectionTimeOutMillis));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence.class, "_timeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice2Sequence2::getTimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence, TimeSeriesImportGeneralComplexTypeChoice2Sequence2::setTimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence, nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2Sequence::new));
        // As a container, the nested sequence's elements sit directly inside this element with no
        // wrapper of their own. That is why the XML name above is only a placeholder and is never
        // written.
        desc.setContainer(true);
        // The nested object's own descriptor, built here, supplies the mapping for its elements.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2SequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor gives no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the class that this descriptor's handlers read and write.
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence2.class;
    }
}
