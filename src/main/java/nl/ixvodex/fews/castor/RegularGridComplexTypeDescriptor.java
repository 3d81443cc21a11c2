/*
 * Describes to Castor the XML form of RegularGridComplexType. It has a locationId attribute, then
 * elements in sequence: a description, the row and column counts, a grid projection and two choice
 * groups. The projection and both choice groups are containers whose elements come from their own
 * descriptors, so their children are written inline inside this one element. Every field is bound
 * through method references on RegularGridComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeDescriptor: the XML form of RegularGridComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RegularGridComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RegularGridComplexTypeDescriptor() {
        super();
        // Only this descriptor sets a namespace for its own XML name; the nested choice
        // descriptors do not, since as containers they are not written as elements of their own.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RegularGridComplexType");
        // Element fields are written in the order they are added below: description, rows,
        // columns, then the projection and the two choice groups. The attribute is not part of
        // this order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexType::getLocationId, RegularGridComplexType::setLocationId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexType::getDescription, RegularGridComplexType::setDescription));
        // Strings are marked immutable and set whole through the setter.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rows
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_rows", "rows", org.exolab.castor.xml.NodeType.Element);
        // rows is a primitive int that cannot be null, so hasRows is passed as well to tell an
        // unset field from one set to 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(RegularGridComplexType::getRows, RegularGridComplexType::hasRows, RegularGridComplexType::setRows));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_columns", "columns", org.exolab.castor.xml.NodeType.Element);
        // Same required-int binding as rows, here for the column count.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(RegularGridComplexType::getColumns, RegularGridComplexType::hasColumns, RegularGridComplexType::setColumns));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridProjection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridProjection.class, "_gridProjection", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexType::getGridProjection, RegularGridComplexType::setGridProjection, nl.ixvodex.fews.castor.GridProjection::new));
        // As a container, the field's placeholder name is never written; GridProjectionDescriptor
        // supplies the child elements placed directly in this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new GridProjectionDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _regularGridComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RegularGridComplexTypeChoice.class, "_regularGridComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexType::getRegularGridComplexTypeChoice, RegularGridComplexType::setRegularGridComplexTypeChoice, nl.ixvodex.fews.castor.RegularGridComplexTypeChoice::new));
        // The two choice groups are separate fields, so one alternative from each may be present
        // in the same element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RegularGridComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _regularGridComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2.class, "_regularGridComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexType::getRegularGridComplexTypeChoice2, RegularGridComplexType::setRegularGridComplexTypeChoice2, nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2::new));
        desc.setContainer(true);
        // RegularGridComplexTypeChoice2Descriptor in turn nests the two sequence descriptors, so
        // those elements are also written inline here.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Descriptor());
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
        // Ties this descriptor to RegularGridComplexType, whose accessors every handler above
        // references.
        return nl.ixvodex.fews.castor.RegularGridComplexType.class;
    }
}
