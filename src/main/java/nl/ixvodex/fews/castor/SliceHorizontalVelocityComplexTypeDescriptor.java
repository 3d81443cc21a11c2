/*
 * Binds SliceHorizontalVelocityComplexType to its XML form for Castor. The layout matches the
 * horizontal flux descriptor, with velocity fields in place of flux fields. The constructor sets
 * the namespace and element name and adds five single-valued element descriptors, each tied to a
 * bean getter and setter by method reference. The invertedYDirection and staggeredGrid booleans
 * also pass their has and delete methods, so absence can be told apart from false. The three
 * TimeSeriesSetComplexType properties carry a no-argument constructor reference as their instance
 * factory. The overridden getters hand Castor fixed answers or the constructor's stored values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SliceHorizontalVelocityComplexTypeDescriptor.
 */
public class SliceHorizontalVelocityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI, set in the constructor and returned unchanged by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Element name of the described type, equal to the bean class's simple name.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceHorizontalVelocityComplexTypeDescriptor() {
        // The superclass constructor must run first, because addFieldDescriptor below stores into
        // its descriptor collections.
        super();
        // This URI is repeated on every field descriptor in this constructor, so the element and
        // its children are all qualified in one namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SliceHorizontalVelocityComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _invertedYDirection
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_invertedYDirection", "invertedYDirection", 
                org.exolab.castor.xml.NodeType.Element);
        // Four accessors are wired here because a primitive boolean cannot be null. The
        // hasInvertedYDirection flag is what shows that a value was set, setInvertedYDirection
        // raises it, and deleteInvertedYDirection lowers it while leaving the stored boolean as it
        // was.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SliceHorizontalVelocityComplexType::getInvertedYDirection,
                SliceHorizontalVelocityComplexType::hasInvertedYDirection,
                SliceHorizontalVelocityComplexType::setInvertedYDirection,
                SliceHorizontalVelocityComplexType::deleteInvertedYDirection));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field single-valued, so it holds one boolean, not a collection.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputTimeSeriesSet
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_outputTimeSeriesSet", "outputTimeSeriesSet", 
                org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create the child object before filling it from the
        // outputTimeSeriesSet element and storing it through the setter. Without a has method,
        // presence is seen only as a non-null field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliceHorizontalVelocityComplexType::getOutputTimeSeriesSet, SliceHorizontalVelocityComplexType::setOutputTimeSeriesSet,
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _staggeredGrid
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_staggeredGrid", "staggeredGrid", 
                org.exolab.castor.xml.NodeType.Element);
        // Mirrors the invertedYDirection wiring, here guarded by _has_staggeredGrid.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SliceHorizontalVelocityComplexType::getStaggeredGrid,
                SliceHorizontalVelocityComplexType::hasStaggeredGrid,
                SliceHorizontalVelocityComplexType::setStaggeredGrid,
                SliceHorizontalVelocityComplexType::deleteStaggeredGrid));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _uVelocityFieldTimeSeriesSet
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_uVelocityFieldTimeSeriesSet", "uVelocityFieldTimeSeriesSet", 
                org.exolab.castor.xml.NodeType.Element);
        // Uses the factory-backed handler for the u velocity field time series set.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliceHorizontalVelocityComplexType::getUVelocityFieldTimeSeriesSet, SliceHorizontalVelocityComplexType::setUVelocityFieldTimeSeriesSet,
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _vVelocityFieldTimeSeriesSet
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_vVelocityFieldTimeSeriesSet", "vVelocityFieldTimeSeriesSet", 
                org.exolab.castor.xml.NodeType.Element);
        // Uses the factory-backed handler for the v velocity field time series set, built and
        // stored independently of the u field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliceHorizontalVelocityComplexType::getVVelocityFieldTimeSeriesSet, SliceHorizontalVelocityComplexType::setVVelocityFieldTimeSeriesSet,
                nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SliceHorizontalVelocityComplexTypeDescriptor()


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
        // Returns null, so no access mode is specified for this class.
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
        // The identity field is declared but never set, so this always returns null.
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
        // Names the bean class that Castor instantiates and fills for this descriptor.
        return nl.ixvodex.fews.castor.SliceHorizontalVelocityComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never written, so the returned prefix is null.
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
        // Returns the URI assigned in the constructor.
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
        // Returns this descriptor, so the inherited XMLClassDescriptorImpl validation walks the
        // field descriptors added above.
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
        // Returns the element name assigned in the constructor.
        return xmlName;
    }

}
