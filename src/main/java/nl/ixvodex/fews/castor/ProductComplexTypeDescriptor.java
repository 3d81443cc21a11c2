/*
 * Tells Castor how a ProductComplexType maps to XML in the fews namespace. There are six
 * single-valued fields: four are written as elements and two as attributes. Each field descriptor
 * pairs an XML name with a handler built from the bean's getter and setter. The descriptors are
 * added in the order editPermission, expiryTime, id, name, timeSeriesFilter, viewPermission.
 * getJavaClass ties the descriptor to the bean class those handlers call.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ProductComplexTypeDescriptor: the XML form of ProductComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ProductComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ProductComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ProductComplexType");
        // The child elements are handled as an ordered sequence, not as a choice.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _editPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editPermission", "editPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProductComplexType::getEditPermission, ProductComplexType::setEditPermission));
        // All four String-valued fields are marked immutable; the two complex-typed fields,
        // expiryTime and timeSeriesFilter, are not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets a plain FieldValidator, and setRequired is never called here, so none of
        // the six fields is marked required.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _expiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_expiryTime", "expiryTime", org.exolab.castor.xml.NodeType.Element);
        // Unlike the String fields, this handler also takes the TimeSpanComplexType constructor,
        // which gives it a way to create the nested object when an expiryTime element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductComplexType::getExpiryTime, ProductComplexType::setExpiryTime, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id and name attributes get no namespace URI, while every element field in this
        // descriptor is placed in the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProductComplexType::getId, ProductComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProductComplexType::getName, ProductComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeSeriesFilter", "timeSeriesFilter", org.exolab.castor.xml.NodeType.Element);
        // Like expiryTime, the nested filter object is created through the constructor reference
        // passed as the third argument.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProductComplexType::getTimeSeriesFilter, ProductComplexType::setTimeSeriesFilter, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProductComplexType::getViewPermission, ProductComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null for every instance, so this descriptor declares no access mode of its own.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This must stay the class whose getters and setters the handlers above reference, or the
        // descriptor would be paired with the wrong bean.
        return nl.ixvodex.fews.castor.ProductComplexType.class;
    }
}
