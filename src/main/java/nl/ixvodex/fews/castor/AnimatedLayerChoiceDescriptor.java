/*
 * Tells Castor how AnimatedLayerChoice maps to XML in the ixvodex fews namespace. The constructor
 * registers one field descriptor for each of the four alternatives under a choice compositor, so
 * one of them stands at this position in the XML. Three are ordinary elements named dataLayer,
 * trackLayer and wmsLayer. The quad-tree sequence is a container described by its own descriptor,
 * so its elements appear inline. Each descriptor binds the getter, setter and constructor of its
 * type, so unmarshalling can create the child and store it.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class AnimatedLayerChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public AnimatedLayerChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AnimatedLayerChoice";
        // Choice compositor: the four descriptors added below are alternatives at one position
        // rather than elements that follow one another.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl handler = null;
        org.exolab.castor.xml.FieldValidator validator = null;
//-- _dataLayer
        handler = new XMLFieldDescriptorImpl(GridPlotDataLayerComplexType.class, "_dataLayer", "dataLayer", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets unmarshalling create an empty
        // GridPlotDataLayerComplexType before its content is read into it.
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                AnimatedLayerChoice::getDataLayer, AnimatedLayerChoice::setDataLayer, GridPlotDataLayerComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new org.exolab.castor.xml.FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _quadTreeLayerSequence
        handler = new XMLFieldDescriptorImpl(QuadTreeLayerSequence.class, "_quadTreeLayerSequence",
                "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                AnimatedLayerChoice::getQuadTreeLayerSequence,
                AnimatedLayerChoice::setQuadTreeLayerSequence,
                QuadTreeLayerSequence::new));
        // Container with a placeholder XML name: the sequence has no wrapping element, and its own
        // elements, described by QuadTreeLayerSequenceDescriptor, are read and written directly in
        // place of the choice.
        handler.setContainer(true);
        handler.setClassDescriptor(new QuadTreeLayerSequenceDescriptor());
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new org.exolab.castor.xml.FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _trackLayer
        handler = new XMLFieldDescriptorImpl(TrackLayerComplexType.class, "_trackLayer", "trackLayer", org.exolab.castor.xml.NodeType.Element);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                AnimatedLayerChoice::getTrackLayer, AnimatedLayerChoice::setTrackLayer, TrackLayerComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new org.exolab.castor.xml.FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
//-- _wmsLayer
        handler = new XMLFieldDescriptorImpl(AnimatedWmsLayerComplexType.class, "_wmsLayer", "wmsLayer", org.exolab.castor.xml.NodeType.Element);
        handler.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                AnimatedLayerChoice::getWmsLayer, AnimatedLayerChoice::setWmsLayer, AnimatedWmsLayerComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews");
        handler.setRequired(true);
        handler.setMultivalued(false);
        addFieldDescriptor(handler);
        validator = new org.exolab.castor.xml.FieldValidator();
        validator.setMinOccurs(1);
        handler.setValidator(validator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null because this descriptor has no parent type, unlike descriptors that extend
        // a base complex type.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The identity field is not assigned in this class, so this type reports no identity
        // field.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AnimatedLayerChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator and applies the field validators set in
        // the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
