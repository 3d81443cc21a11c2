/*
 * Describes to Castor the XML form of RegularGridComplexTypeChoice, a choice among seven
 * alternative fields. They are a geoDatum string, a polar stereographic datum, a rotated north
 * pole, a rotated south pole, a rotated cartesian system, grid corners, and a first cell center
 * with cell size. Each alternative is bound through getter and setter method references, and the
 * complex ones also receive a constructor reference. Six alternatives are elements of their own in
 * the fews namespace, while the last is a container whose children come from
 * GridFirstCellCenterAndCellSizeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeChoiceDescriptor: the XML form of RegularGridComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RegularGridComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RegularGridComplexTypeChoiceDescriptor() {
        super();
        setXMLName("RegularGridComplexTypeChoice");
        // With a choice compositor, an instance is expected to set just one of the seven fields
        // below, and the others stay null.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RegularGridComplexTypeChoice::getGeoDatum, RegularGridComplexTypeChoice::setGeoDatum));
        // Only this string alternative is marked immutable; the complex alternatives are objects
        // that are created and then filled, so they are left mutable.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _polarStereographic
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType.class, "_polarStereographic", "polarStereographic", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler make a new
        // PolarStereographicGeoDatumComplexType for this field; the complex alternatives below
        // follow the same pattern with their own types.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getPolarStereographic, RegularGridComplexTypeChoice::setPolarStereographic, nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rotatedNorthPole
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LatLongComplexType.class, "_rotatedNorthPole", "rotatedNorthPole", org.exolab.castor.xml.NodeType.Element);
        // The north and south pole alternatives share LatLongComplexType, so only the element
        // name, rotatedNorthPole or rotatedSouthPole, decides which setter receives a parsed
        // value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getRotatedNorthPole, RegularGridComplexTypeChoice::setRotatedNorthPole, nl.ixvodex.fews.castor.LatLongComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rotatedSouthPole
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LatLongComplexType.class, "_rotatedSouthPole", "rotatedSouthPole", org.exolab.castor.xml.NodeType.Element);
        // Same type as the north pole field; only the element name and the accessors differ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getRotatedSouthPole, RegularGridComplexTypeChoice::setRotatedSouthPole, nl.ixvodex.fews.castor.LatLongComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rotatedCartesian
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RotatedCartesianComplexType.class, "_rotatedCartesian", "rotatedCartesian", org.exolab.castor.xml.NodeType.Element);
        // Bound like the other complex alternatives, with RotatedCartesianComplexType and its
        // constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getRotatedCartesian, RegularGridComplexTypeChoice::setRotatedCartesian, nl.ixvodex.fews.castor.RotatedCartesianComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridCorners
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridCornersComplexType.class, "_gridCorners", "gridCorners", org.exolab.castor.xml.NodeType.Element);
        // GridCornersComplexType is bound the same way, under the element name gridCorners.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getGridCorners, RegularGridComplexTypeChoice::setGridCorners, nl.ixvodex.fews.castor.GridCornersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridFirstCellCenterAndCellSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize.class, "_gridFirstCellCenterAndCellSize", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice::getGridFirstCellCenterAndCellSize, RegularGridComplexTypeChoice::setGridFirstCellCenterAndCellSize, nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize::new));
        // Unlike the six alternatives above, this field is a container with no element of its own,
        // so the placeholder name is never written. Its children are written directly inside the
        // enclosing element, as defined by the descriptor on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new GridFirstCellCenterAndCellSizeDescriptor());
        // Single-valued: at most one first cell center and cell size group per choice.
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
        // Must name the class whose accessors the seven handlers reference.
        return nl.ixvodex.fews.castor.RegularGridComplexTypeChoice.class;
    }
}
