/*
 * Tells the Castor XML binding how a WhatIfLocationComplexType maps to XML. The constructor
 * registers one field descriptor per property. Two of them, id and name, are attributes and the
 * rest are elements. Each is wired to the bean's accessors through method references. The
 * overridden getters then report the Java class, XML name and namespace that Castor reads while
 * marshaling and unmarshaling. All state is fixed in the constructor and only read afterwards, and
 * the descriptor doubles as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfLocationComplexTypeDescriptor.
 */
public class WhatIfLocationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI, so the type is bound to this
     * namespace.
     */
    private java.lang.String nsURI;

    /**
     * Local XML name of the complex type, returned by getXMLName.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfLocationComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfLocationComplexType";
        // temp is reused for every field descriptor in turn. Each one must be fully configured
        // before addFieldDescriptor receives it, because the next block points temp at a new
        // descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The handler reads and writes the value through getId and setId rather than through the
        // _id field itself.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfLocationComplexType::getId, WhatIfLocationComplexType::setId));
        // Attributes are qualified in the same namespace as the type, matching nsURI.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfLocationComplexType::getName, WhatIfLocationComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _attributesSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributesSequence.class, "_attributesSequence", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler gets a constructor reference, so it can
        // create a new AttributesSequence when one is needed while unmarshaling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfLocationComplexType::getAttributesSequence, WhatIfLocationComplexType::setAttributesSequence,
                nl.ixvodex.fews.castor.AttributesSequence::new));
        // As a container with its own class descriptor, the AttributesSequence contributes its
        // fields directly inside this element. That is why the placeholder XML name given above is
        // not meant to appear in documents.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.AttributesSequenceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _parentLocationId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentLocationId", "parentLocationId", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain string child element, with the same getter and setter wiring as the attributes.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfLocationComplexType::getParentLocationId, WhatIfLocationComplexType::setParentLocationId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _x
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_x", "x", 
                org.exolab.castor.xml.NodeType.Element);
        // x is a primitive double and cannot be null. The handler therefore gets hasX and deleteX
        // alongside the getter and setter, so an absent x can be told apart from a set one.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfLocationComplexType::getX,
                WhatIfLocationComplexType::hasX,
                WhatIfLocationComplexType::setX,
                WhatIfLocationComplexType::deleteX));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _y
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_y", "y", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive wiring as x, for the y coordinate.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfLocationComplexType::getY,
                WhatIfLocationComplexType::hasY,
                WhatIfLocationComplexType::setY,
                WhatIfLocationComplexType::deleteY));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _z
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_z", "z", 
                org.exolab.castor.xml.NodeType.Element);
        // z is declared with Integer.TYPE, so unlike x and y it binds to an int. It uses the same
        // has and delete pair to track absence.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfLocationComplexType::getZ,
                WhatIfLocationComplexType::hasZ,
                WhatIfLocationComplexType::setZ,
                WhatIfLocationComplexType::deleteZ));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- WhatIfLocationComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null declares no access mode for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this is always null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the bean class whose accessors the constructor's handlers call.
        return nl.ixvodex.fews.castor.WhatIfLocationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never set here, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself, through its XMLClassDescriptorImpl superclass, serves as the
        // validator for the described class.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the name set in the constructor, used as the element or type name for this
        // class.
        return xmlName;
    }

}
