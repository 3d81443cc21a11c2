/*
 * Tells Castor how to map InterpolationSpatialGridToPolygonsComplexType to XML and how to validate
 * it. The constructor registers field descriptors in element order: the input variable, the
 * repeated polygon values, the optional location id and minimum area, a container for the nested
 * sequence object, the output variable and the class name. Each descriptor pairs method references
 * on the bean with a FieldValidator. Elements inherited from the base function type stay with the
 * parent descriptor set in the constructor, and the getters only return state fixed at
 * construction.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class InterpolationSpatialGridToPolygonsComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    /**
     * Stays null here, so getIdentity defers to the parent descriptor's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends ();
    }

    public FieldDescriptor getIdentity() {
        return identity==null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning itself makes this descriptor's registered field validators the checks used when a
     * bean of this type is validated.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

    public InterpolationSpatialGridToPolygonsComplexTypeDescriptor() {
        super();
        // Sets the base function descriptor as parent without flattening, so inherited elements
        // are matched through that parent and not through this field list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "InterpolationSpatialGridToPolygonsComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator      = null;
        org.exolab.castor.xml.TypeValidator            typeValidator       = null;
        // Because the compositor is a sequence, the order of the addFieldDescriptor calls below
        // matches the order in which the elements are expected.
        setCompositorAsSequence();

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets unmarshalling create an empty InputVariableComplexType
        // before filling it; the required flag and minOccurs 1 below make a null value fail
        // validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialGridToPolygonsComplexType::getInputVariable, InterpolationSpatialGridToPolygonsComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _polygonValueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_polygonValueList", "polygonValue", org.exolab.castor.xml.NodeType.Element);
        // Reads values through getPolygonValue and appends each unmarshalled polygonValue through
        // addPolygonValue, so values are kept in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<InterpolationSpatialGridToPolygonsComplexType, java.lang.Float>(InterpolationSpatialGridToPolygonsComplexType::getPolygonValue, InterpolationSpatialGridToPolygonsComplexType::addPolygonValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1: a bean with zero polygon values fails validation, while one
        // value is enough to pass.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator.setMinOccurs(1);
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _areaOfInterestLocationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaOfInterestLocationId", "areaOfInterestLocationId", org.exolab.castor.xml.NodeType.Element);
        // Immutable because a String value is built directly from the element text instead of
        // being created empty and then filled.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialGridToPolygonsComplexType::getAreaOfInterestLocationId, InterpolationSpatialGridToPolygonsComplexType::setAreaOfInterestLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Length must be 1 to 64 with whitespace kept as is: an id of 65 characters fails, and so
        // does one of 63 characters plus two surrounding spaces.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setMinLength(1);
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setMaxLength(64);
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _minimumPolygonArea
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_minimumPolygonArea", "minimumPolygonArea", org.exolab.castor.xml.NodeType.Element);
        // The has and delete references let Castor tell an unset double apart from a stored 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialGridToPolygonsComplexType::getMinimumPolygonArea, InterpolationSpatialGridToPolygonsComplexType::hasMinimumPolygonArea, InterpolationSpatialGridToPolygonsComplexType::setMinimumPolygonArea, InterpolationSpatialGridToPolygonsComplexType::deleteMinimumPolygonArea));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
        ((org.exolab.castor.xml.validators.DoubleValidator)typeValidator).setMinInclusive(0.0);
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);

        //-- _interpolationSpatialGridToPolygonsComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence.class, "_interpolationSpatialGridToPolygonsComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialGridToPolygonsComplexType::getInterpolationSpatialGridToPolygonsComplexTypeSequence, InterpolationSpatialGridToPolygonsComplexType::setInterpolationSpatialGridToPolygonsComplexTypeSequence, InterpolationSpatialGridToPolygonsComplexTypeSequence::new));
        desc.setContainer(true);
        // The nested descriptor supplies the field rules for the elements that the container
        // carries directly inside this type's element.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // No minOccurs is set, so the nested sequence may be absent.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // The output variable follows the same pattern as the input: a constructor reference
        // creates it on unmarshalling, and required with minOccurs 1 makes a missing value fail
        // validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialGridToPolygonsComplexType::getOutputVariable, InterpolationSpatialGridToPolygonsComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // The class name is optional as an element, but if present it must be at least one
        // character long, counted with whitespace preserved.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialGridToPolygonsComplexType::getClassName, InterpolationSpatialGridToPolygonsComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setMinLength(1);
        ((org.exolab.castor.xml.validators.StringValidator)typeValidator).setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    }
}
