/*
 * Describes to Castor how a WhatIfScenarioGroup maps to and from XML: the constructor registers
 * one field descriptor per child element, all in the same namespace, and the overridden getters
 * report the class, element name and namespace. Each descriptor pairs an XML element name with
 * WhatIfScenarioGroup accessors passed as method references, plus a validator for that field.
 * Plain strings, nested complex types and optional primitive booleans each use a different handler
 * kind. The descriptor is built once in the constructor and holds no other state; getValidator
 * hands the descriptor itself back as the class validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class WhatIfScenarioGroupDescriptor.
 */
public class WhatIfScenarioGroupDescriptor extends XMLClassDescriptorImpl {
    /** Field nsPrefix. */
    private String nsPrefix;
    /** Field nsURI. */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /** Field xmlName. */
    private String xmlName = "WhatIfScenarioGroup";
    /** Field identity. */
    private XMLFieldDescriptor identity;

    /**
     * Constructor WhatIfScenarioGroupDescriptor.
     */
    public WhatIfScenarioGroupDescriptor() {
        super();
        // Declares the children as a sequence, so the order in which the following blocks call
        // addFieldDescriptor is the element order; moving a block changes the expected XML layout.
        setCompositorAsSequence();

        org.exolab.castor.xml.XMLFieldDescriptor target = null;
        org.exolab.castor.xml.XMLFieldDescriptor desc = null;
        // desc2 is reused for every field; each block must finish configuring it before the next
        // reassignment, or settings land on the wrong descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = null;

        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field description

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        // String fields are marked immutable so the value is set as a whole rather than built up
        // as a new instance like the complex types below.
        desc2.setImmutable(true);
        // Getter and setter references let the handler read and write _description without
        // reflection on the private field.
        desc2.setHandler(new XmlFieldGetterSetter(WhatIfScenarioGroup::getDescription, WhatIfScenarioGroup::setDescription));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _description

        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator;

        typeValidator = new org.exolab.castor.xml.validators.StringValidator();

        // Preserve keeps the description text's whitespace exactly as read instead of collapsing
        // or trimming it.
        typeValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(typeValidator);
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field properties

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties",
                NodeType.Element);
        // Complex-type fields also pass a constructor reference, so unmarshalling can create an
        // empty PropertiesComplexType before filling it.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getProperties, WhatIfScenarioGroup::setProperties, PropertiesComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _properties

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        // No type validator is attached to the complex fields and no minimum occurrence is set
        // here, so this FieldValidator carries only defaults.
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field transformationSets

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.TransformationSetsComplexType.class, "_transformationSets",
                "transformationSets", NodeType.Element);
        // Same pattern as properties: get, set, and a constructor for the nested element's type.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getTransformationSets, WhatIfScenarioGroup::setTransformationSets, TransformationSetsComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _transformationSets

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field configFiles

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ConfigComplexType.class, "_configFiles", "configFiles",
                NodeType.Element);
        // The element is named configFiles but its Java type is ConfigComplexType; the name and
        // type are set independently.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getConfigFiles, WhatIfScenarioGroup::setConfigFiles, ConfigComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _configFiles

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field locationSelection

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.LocationSelectionComplexType.class, "_locationSelection",
                "locationSelection", NodeType.Element);
        // locationSelection and polygonSelection follow in this order; swapping these blocks would
        // swap their expected order in the sequence.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getLocationSelection, WhatIfScenarioGroup::setLocationSelection, LocationSelectionComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _locationSelection

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field polygonSelection

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.PolygonSelectionComplexType.class, "_polygonSelection",
                "polygonSelection", NodeType.Element);
        // The constructor reference creates an empty PolygonSelectionComplexType when the element
        // is read, before its own children are filled in.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getPolygonSelection, WhatIfScenarioGroup::setPolygonSelection, PolygonSelectionComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _polygonSelection

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field isPersistent

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isPersistent", "isPersistent", NodeType.Element);
        // A primitive boolean cannot be null to mark absence, so this handler also receives the
        // has and delete references that track whether _isPersistent was set.
        desc2.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioGroup::getIsPersistent, WhatIfScenarioGroup::hasIsPersistent, WhatIfScenarioGroup::setIsPersistent, WhatIfScenarioGroup::deleteIsPersistent));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _isPersistent

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        // BooleanValidator checks the element's value as a boolean, which the string and complex
        // fields do not use.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field isVisible

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isVisible", "isVisible", NodeType.Element);
        // isVisible is handled exactly like isPersistent, with its own has and delete references.
        desc2.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioGroup::getIsVisible, WhatIfScenarioGroup::hasIsVisible, WhatIfScenarioGroup::setIsVisible, WhatIfScenarioGroup::deleteIsVisible));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _isVisible

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field isPendingDeletion

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                java.lang.Boolean.TYPE, "_isPendingDeletion", "isPendingDeletion", NodeType.Element);
        // The four references are given in the order get, has, set, delete, matching the two
        // boolean fields above.
        desc2.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                WhatIfScenarioGroup::getIsPendingDeletion,
                WhatIfScenarioGroup::hasIsPendingDeletion,
                WhatIfScenarioGroup::setIsPendingDeletion,
                WhatIfScenarioGroup::deleteIsPendingDeletion));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _isPendingDeletion

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        // Each boolean gets its own BooleanValidator instance rather than sharing one.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field workflowId

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", NodeType.Element);
        // workflowId is a plain string element, configured like description.
        desc2.setImmutable(true);
        desc2.setHandler(new XmlFieldGetterSetter(WhatIfScenarioGroup::getWorkflowId, WhatIfScenarioGroup::setWorkflowId));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _workflowId

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        // A fresh StringValidator is created instead of reusing the one from description, so
        // changing one field's whitespace rule does not affect the other.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();

        // Preserve keeps the workflowId text's whitespace exactly as read, the same rule as
        // description.
        typeValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(typeValidator);
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -

        // Setting descriptor for field visibilityEndTime

        // - - - - - - - - - - - - - - - - - - - -
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.DateTimeComplexType.class, "_visibilityEndTime", "visibilityEndTime",
                NodeType.Element);
        // visibilityEndTime is the last element in the sequence and is read into a new
        // DateTimeComplexType.
        desc2.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfScenarioGroup::getVisibilityEndTime, WhatIfScenarioGroup::setVisibilityEndTime, DateTimeComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        // Validation code for: _visibilityEndTime

        fieldValidator = new org.exolab.castor.xml.FieldValidator();

        // Ends the constructor; every descriptor was added in this order, which with the sequence
        // compositor fixes the child order.
        desc2.setValidator(fieldValidator);
        // - - - - - - - - - - - - - - - - - - - -
    }

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor specifies no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended XMLClassDescriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means WhatIfScenarioGroup is described without a parent class descriptor, so all
        // its fields must be registered in this constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this always returns null and the class has
        // no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class this ClassDescriptor describes.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Binds the descriptor to WhatIfScenarioGroup, the class whose method references are used
        // in the constructor.
        return nl.ixvodex.fews.castor.WhatIfScenarioGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null and no prefix is requested for
        // marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // The same namespace as each field descriptor's setNameSpaceURI, so the root and its
        // children share one namespace.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, checking the object against the field
        // validators registered above.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // The root element name WhatIfScenarioGroup, set in the field initializer and never
        // changed.
        return xmlName;
    }

}
