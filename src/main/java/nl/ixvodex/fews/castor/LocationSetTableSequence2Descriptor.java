package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class LocationSetTableSequence2Descriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LocationSetTableSequence2";
    private XMLFieldDescriptor identity;

    public LocationSetTableSequence2Descriptor() {
        // Element order matters: z, bedLevel, layerSigmaCoordinate, area, relation entries, then
        // the attribute elements.
        setCompositorAsSequence();
        java.lang.reflect.Field _field = null;
        XMLFieldHandler _handler = null;
        FieldValidator _validator = null;

        // -- initialize element descriptors

        // -- _z
        XMLFieldDescriptorImpl _zField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_z",
                "z", NodeType.Element);
        // The factory creates a new ColumnDisplayNameAnnotatedIdType when a z element is read; the
        // setter stores it on the bean.
        XMLFieldHandler _zHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence2::getZ,
                LocationSetTableSequence2::setZ, ColumnDisplayNameAnnotatedIdType::new);
        _zField.setHandler(_zHandler);
        _zField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _zField.setMultivalued(false);
        // No setRequired call and no minOccurs, so z, and likewise bedLevel, layerSigmaCoordinate
        // and area, may be missing.
        addFieldDescriptor(_zField);

        // -- validation code for: _z
        _validator = new FieldValidator();
        _zField.setValidator(_validator);
        // -- _bedLevel
        XMLFieldDescriptorImpl _bedLevelField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_bedLevel",
                "bedLevel", NodeType.Element);
        XMLFieldHandler _bedLevelHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence2::getBedLevel,
                LocationSetTableSequence2::setBedLevel, ColumnDisplayNameAnnotatedIdType::new);
        _bedLevelField.setHandler(_bedLevelHandler);
        _bedLevelField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _bedLevelField.setMultivalued(false);
        addFieldDescriptor(_bedLevelField);

        // -- validation code for: _bedLevel
        _validator = new FieldValidator();
        _bedLevelField.setValidator(_validator);
        // -- _layerSigmaCoordinate
        XMLFieldDescriptorImpl _layerSigmaCoordinateField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class,
                "_layerSigmaCoordinate", "layerSigmaCoordinate", NodeType.Element);
        XMLFieldHandler _layerSigmaCoordinateHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence2::getLayerSigmaCoordinate,
                LocationSetTableSequence2::setLayerSigmaCoordinate, ColumnDisplayNameAnnotatedIdType::new);
        _layerSigmaCoordinateField.setHandler(_layerSigmaCoordinateHandler);
        _layerSigmaCoordinateField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _layerSigmaCoordinateField.setMultivalued(false);
        addFieldDescriptor(_layerSigmaCoordinateField);

        // -- validation code for: _layerSigmaCoordinate
        _validator = new FieldValidator();
        _layerSigmaCoordinateField.setValidator(_validator);
        // -- _area
        XMLFieldDescriptorImpl _areaField = new XMLFieldDescriptorImpl(ColumnDisplayNameAnnotatedIdType.class, "_area",
                "area", NodeType.Element);
        XMLFieldHandler _areaHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence2::getArea,
                LocationSetTableSequence2::setArea, ColumnDisplayNameAnnotatedIdType::new);
        _areaField.setHandler(_areaHandler);
        _areaField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _areaField.setMultivalued(false);
        addFieldDescriptor(_areaField);

        // -- validation code for: _area
        _validator = new FieldValidator();
        _areaField.setValidator(_validator);
        // -- _relationList
        XMLFieldDescriptorImpl _relationField = new XMLFieldDescriptorImpl(LocationRelationComplexType.class,
                "_relationList", "relation", NodeType.Element);
        // List handler: getRelation reads the collection for writing out, and addRelation appends
        // one new LocationRelationComplexType for each relation element read, so three relation
        // elements give three calls.
        XMLFieldHandler _relationHandler = new XmlListFieldHandler<LocationSetTableSequence2, LocationRelationComplexType>(LocationSetTableSequence2::getRelation,
                LocationSetTableSequence2::addRelation, LocationRelationComplexType::new);
        _relationField.setHandler(_relationHandler);
        _relationField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the relation element repeat; without it a second relation element would
        // not fit this descriptor.
        _relationField.setMultivalued(true);
        addFieldDescriptor(_relationField);

        // -- validation code for: _relationList
        _validator = new FieldValidator();
        // A minimum of zero allows no relation elements at all; no maximum is set.
        _validator.setMinOccurs(0);
        _relationField.setValidator(_validator);
        // -- _attributesSequence
        XMLFieldDescriptorImpl _attributesSequenceField = new XMLFieldDescriptorImpl(AttributesSequence.class,
                "_attributesSequence", "-error-if-this-is-used-", NodeType.Element);
        XMLFieldHandler _attributesSequenceHandler = new XmlFieldGetterSetterNewInstance(LocationSetTableSequence2::getAttributesSequence,
                LocationSetTableSequence2::setAttributesSequence, AttributesSequence::new);
        _attributesSequenceField.setHandler(_attributesSequenceHandler);
        // A container has no wrapping element, so the attribute elements are read and written
        // directly in this sequence after the relations.
        _attributesSequenceField.setContainer(true);
        // AttributesSequenceDescriptor supplies the element rules for the container's contents.
        _attributesSequenceField.setClassDescriptor(new AttributesSequenceDescriptor());
        _attributesSequenceField.setMultivalued(false);
        addFieldDescriptor(_attributesSequenceField);

        // -- validation code for: _attributesSequence
        _validator = new FieldValidator();
        _attributesSequenceField.setValidator(_validator);
    }

    public AccessMode getAccessMode() {
        // Access mode and superclass descriptor are both left null; only the fields registered
        // above are mapped.
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // The identity field is never assigned, so this returns null.
        return identity;
    }

    @SuppressWarnings("rawtypes")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationSetTableSequence2.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself, so the FieldValidators set on each field are what validation applies.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
