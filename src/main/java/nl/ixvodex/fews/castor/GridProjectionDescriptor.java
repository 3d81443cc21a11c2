/*
 * Describes to the Castor XML framework how a GridProjection is read from and written to XML in
 * the fews namespace. The constructor registers one field descriptor per GridProjection property,
 * in a fixed order. Each descriptor pairs an XML element name with GridProjection getter and
 * setter references, so the marshaller reads through the getters and the unmarshaller fills
 * through the setters. Every field registered here is an Element node: nine complex-typed
 * projection and pole elements followed by two string elements. The two overrides at the end tie
 * the descriptor to GridProjection and give no access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridProjectionDescriptor: the XML form of GridProjection: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridProjectionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridProjectionDescriptor() {
        super();
        // The class-level namespace is the same URI that each field descriptor below sets on
        // itself, so a GridProjection and its child elements share one namespace.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GridProjection");
        // Declares the children as a sequence group, so the order in which the fields are added
        // below is the element order the descriptor describes; moving a block changes that order.
        setCompositorAsSequence();
        // One variable is reused for every field; each block creates a fresh descriptor,
        // configures it fully and adds it before the variable is overwritten by the next block.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _lambertConformalConic
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType.class, "_lambertConformalConic", "lambertConformalConic", org.exolab.castor.xml.NodeType.Element);
        // The handler takes unbound GridProjection getter and setter references plus a constructor
        // reference, which gives it a way to create a new LambertConformalConicGeoDatumComplexType
        // when a child object is needed.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getLambertConformalConic, GridProjection::setLambertConformalConic, nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the field holds one object rather than a collection, matching the
        // single-object getter and setter.
        desc.setMultivalued(false);
        // Each field gets its own plain FieldValidator instance; none of them is configured with
        // extra constraints here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Registration order is the sequence order set above, so this element comes first among
        // the GridProjection children.
        addFieldDescriptor(desc);

        //-- _azimuthalEquidistant
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType.class, "_azimuthalEquidistant", "azimuthalEquidistant", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getAzimuthalEquidistant, GridProjection::setAzimuthalEquidistant, nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lambertAzimuthalEqualArea
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType.class, "_lambertAzimuthalEqualArea", "lambertAzimuthalEqualArea", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getLambertAzimuthalEqualArea, GridProjection::setLambertAzimuthalEqualArea, nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _albersEqualArea
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType.class, "_albersEqualArea", "albersEqualArea", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getAlbersEqualArea, GridProjection::setAlbersEqualArea, nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mercator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MercatorGeoDatumComplexType.class, "_mercator", "mercator", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getMercator, GridProjection::setMercator, nl.ixvodex.fews.castor.MercatorGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transverseMercator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType.class, "_transverseMercator", "transverseMercator", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getTransverseMercator, GridProjection::setTransverseMercator, nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geostationarySatelliteView
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType.class, "_geostationarySatelliteView", "geostationarySatelliteView", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getGeostationarySatelliteView, GridProjection::setGeostationarySatelliteView, nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rotatedNorthPole
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LatLongComplexType.class, "_rotatedNorthPole", "rotatedNorthPole", org.exolab.castor.xml.NodeType.Element);
        // The rotated north and south pole fields both use LatLongComplexType; only the field
        // name, the XML name and the handler references tell them apart.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getRotatedNorthPole, GridProjection::setRotatedNorthPole, nl.ixvodex.fews.castor.LatLongComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rotatedSouthPole
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LatLongComplexType.class, "_rotatedSouthPole", "rotatedSouthPole", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getRotatedSouthPole, GridProjection::setRotatedSouthPole, nl.ixvodex.fews.castor.LatLongComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _polarStereographic
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType.class, "_polarStereographic", "polarStereographic", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridProjection::getPolarStereographic, GridProjection::setPolarStereographic, nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // The string fields use the two-argument handler with no constructor reference, since the
        // value is a String set directly rather than a child object to be created.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridProjection::getGeoDatum, GridProjection::setGeoDatum));
        // Marked immutable, unlike the complex-typed fields above, matching its String value type.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _projectionFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_projectionFile", "projectionFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridProjection::getProjectionFile, GridProjection::setProjectionFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Last in the sequence, after geoDatum; these two string elements follow all nine
        // complex-typed elements.
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is supplied by this descriptor; the caller gets null.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to GridProjection; the getter and setter references registered
        // above must belong to this same class.
        return nl.ixvodex.fews.castor.GridProjection.class;
    }
}
