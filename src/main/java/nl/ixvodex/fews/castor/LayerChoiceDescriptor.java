/*
 * Tells the Castor XML framework how to map a LayerChoice object to and from XML elements in the
 * fews namespace. The constructor registers one element field descriptor for each of the eleven
 * layer fields of LayerChoice, under a choice compositor, so the fields are treated as
 * alternatives rather than as a sequence. Each descriptor reads and writes its field through the
 * LayerChoice getter and setter and is given a constructor reference for the field's type. The
 * overridden getters only hand back values fixed in the constructor, or fields that stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LayerChoiceDescriptor.
 */
public class LayerChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LayerChoiceDescriptor() {
        super();
        // The same namespace URI is set again on every field descriptor below, so class and child
        // elements share one namespace.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "LayerChoice";
        // False means LayerChoice is described as a schema type, not a global element;
        // isElementDefinition reports this value.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsChoice();
        // The two locals are reused for every field, so each block must attach its validator
        // before desc is reassigned to the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _layerGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LayerGroupComplexType.class, "_layerGroup", "layerGroup", org.exolab.castor.xml.NodeType.Element);
        // The handler gets and sets the field through LayerChoice method references; the third
        // argument is a constructor reference for a fresh LayerGroupComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getLayerGroup, LayerChoice::setLayerGroup, nl.ixvodex.fews.castor.LayerGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one element maps to one object reference, unlike the multivalued action
        // list in LauncherTypeDescriptor.
        desc.setMultivalued(false);
        // Until a descriptor is added here, the field is not part of the class mapping.
        addFieldDescriptor(desc);

        //-- validation code for: _layerGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator, unlike the action list in
        // LauncherTypeDescriptor, which calls setMinOccurs(0).
        desc.setValidator(fieldValidator);

        //-- _wmsLayers
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WmsLayersComplexType.class, "_wmsLayers", "wmsLayers", org.exolab.castor.xml.NodeType.Element);
        // The wmsLayers element is mapped separately from the wmsLayer element registered further
        // down, with its own type and accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getWmsLayers, LayerChoice::setWmsLayers, nl.ixvodex.fews.castor.WmsLayersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _wmsLayers
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _esriShapeLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeLayerComplexType.class, "_esriShapeLayer", "esriShapeLayer", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the blocks above: XML name esriShapeLayer, Java field _esriShapeLayer.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getEsriShapeLayer, LayerChoice::setEsriShapeLayer, nl.ixvodex.fews.castor.EsriShapeLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _esriShapeLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _esriAsciiGridLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType.class, "_esriAsciiGridLayer", "esriAsciiGridLayer", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getEsriAsciiGridLayer, LayerChoice::setEsriAsciiGridLayer, nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _esriAsciiGridLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _coverageTileArchiveLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType.class, "_coverageTileArchiveLayer", "coverageTileArchiveLayer", org.exolab.castor.xml.NodeType.Element);
        // The handler wiring must name the getter, setter and constructor of the same type, or the
        // method references will not compile against the handler.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getCoverageTileArchiveLayer, LayerChoice::setCoverageTileArchiveLayer, nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _coverageTileArchiveLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _bitmapLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BitmapLayerComplexType.class, "_bitmapLayer", "bitmapLayer", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getBitmapLayer, LayerChoice::setBitmapLayer, nl.ixvodex.fews.castor.BitmapLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _bitmapLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _serverShapeLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ServerShapeLayerComplexType.class, "_serverShapeLayer", "serverShapeLayer", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the blocks above, for serverShapeLayer.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getServerShapeLayer, LayerChoice::setServerShapeLayer, nl.ixvodex.fews.castor.ServerShapeLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _serverShapeLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _openStreetMapLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType.class, "_openStreetMapLayer", "openStreetMapLayer", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the blocks above, for openStreetMapLayer.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getOpenStreetMapLayer, LayerChoice::setOpenStreetMapLayer, nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _openStreetMapLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _wmsLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WmsLayerComplexType.class, "_wmsLayer", "wmsLayer", org.exolab.castor.xml.NodeType.Element);
        // The singular wmsLayer element maps to WmsLayerComplexType, not to the
        // WmsLayersComplexType used for wmsLayers.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getWmsLayer, LayerChoice::setWmsLayer, nl.ixvodex.fews.castor.WmsLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _wmsLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridLayer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridLayer.class, "_gridLayer", "gridLayer", org.exolab.castor.xml.NodeType.Element);
        // GridLayer is used directly as the field type here and is built through its own
        // no-argument constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getGridLayer, LayerChoice::setGridLayer, nl.ixvodex.fews.castor.GridLayer::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridLayer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _layer
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoMapLayerComplexType.class, "_layer", "layer", org.exolab.castor.xml.NodeType.Element);
        // The generic layer element maps to GeoMapLayerComplexType through getLayer and setLayer.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LayerChoice::getLayer, LayerChoice::setLayer, nl.ixvodex.fews.castor.GeoMapLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _layer
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This is the last alternative; adding another needs a block like these plus a field,
        // getter and setter in LayerChoice.
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.LayerChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this class, so null is returned.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned, so this returns null, meaning LayerChoice has no identity
        // field.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Binds this descriptor to LayerChoice, the class whose objects are built and read through
        // the handlers above.
        return nl.ixvodex.fews.castor.LayerChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned in this class, so no prefix is supplied and this returns
        // null.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor, the same one used on each field descriptor.
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own validator, so checking a LayerChoice uses the field
        // validators and choice compositor set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns "LayerChoice", the name assigned in the constructor.
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        // Always false here, since the constructor sets it and nothing changes it afterward.
        return _elementDefinition;
    }

}
