/*
 * Tells Castor how a CategoryComplexType maps to XML in the fews namespace. Repeated product
 * elements go through the model's list methods, and the id and name attributes go through plain
 * getters and setters. The constructor builds and registers each field descriptor in turn, and
 * getJavaClass pairs this descriptor with the model class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CategoryComplexTypeDescriptor: the XML form of CategoryComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class CategoryComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public CategoryComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("CategoryComplexType");
        // With a sequence compositor, the order in which the field descriptors are added below is
        // the order the element content follows.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _productList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ProductComplexType.class, "_productList", "product", org.exolab.castor.xml.NodeType.Element);
        // The handler reads products through getProduct and appends each parsed one through
        // addProduct. It uses the ProductComplexType constructor to make a new object for each
        // element, so two product children lead to two addProduct calls and a getProductCount of
        // 2.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CategoryComplexType, nl.ixvodex.fews.castor.ProductComplexType>(CategoryComplexType::getProduct, CategoryComplexType::addProduct, nl.ixvodex.fews.castor.ProductComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CategoryComplexType::getId, CategoryComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CategoryComplexType::getName, CategoryComplexType::setName));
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
        return nl.ixvodex.fews.castor.CategoryComplexType.class;
    }
}
