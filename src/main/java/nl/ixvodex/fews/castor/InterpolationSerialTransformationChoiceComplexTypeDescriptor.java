/*
 * Tells Castor how to map the transformation choice class to XML: a choice among eleven element
 * alternatives in the fews namespace, from block through persistenceTrend. The constructor repeats
 * one pattern per alternative. Each gets a field descriptor naming the Java field and XML element,
 * and a handler built from the choice class's getter and setter plus a constructor reference for
 * the element type. It also gets the namespace, required and single-valued flags, and a validator
 * with minOccurs of 1. The trailing methods answer Castor's lookups for the mapped Java class,
 * namespace and XML name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class InterpolationSerialTransformationChoiceComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "InterpolationSerialTransformationChoiceComplexType";
    private XMLFieldDescriptor identity;

    public InterpolationSerialTransformationChoiceComplexTypeDescriptor() {
        super();
        // With a choice compositor Castor treats the fields added below as alternatives, so the
        // required flag and minOccurs of 1 on each are read against the one alternative present
        // rather than demanding all eleven at once.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl descriptor;
        FieldHandler handler;
        FieldValidator validator;

        //-- Field: block
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialBlockComplexType.class, "_block", "block", NodeType.Element);
        // The getter and setter move the block child in and out of the choice object; the
        // constructor reference gives the handler its newInstance step, which Castor calls to
        // create the child before filling it from a block element.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getBlock, InterpolationSerialTransformationChoiceComplexType::setBlock, InterpolationSerialBlockComplexType::new));
        descriptor.setHandler(handler);
        // Every alternative repeats the type's namespace URI as a literal rather than reading
        // nsURI, so a change to the namespace must be made in each block below as well as in the
        // field.
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        // Single-valued, so the block alternative binds one object rather than a list.
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // No type validator is set, unlike a primitive field, so checking the child's own content
        // is left to the descriptor of its element type.
        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: _default
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialDefaultComplexType.class, "_default", "default", NodeType.Element);
        // The XML element is named default; reads and writes go through getDefault and setDefault.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getDefault, InterpolationSerialTransformationChoiceComplexType::setDefault, InterpolationSerialDefaultComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: directionLinear
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialDirectionLinearComplexType.class, "_directionLinear", "directionLinear", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getDirectionLinear, InterpolationSerialTransformationChoiceComplexType::setDirectionLinear, InterpolationSerialDirectionLinearComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: extrapolateBase
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolateBaseComplexType.class, "_extrapolateBase", "extrapolateBase", NodeType.Element);
        // The four extrapolate alternatives that follow (Base, Constant, Exponential,
        // PatternWithSmoothing) differ only in element name, element type and accessor pair; a new
        // alternative should copy one of these blocks whole, including its FieldValidator.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getExtrapolateBase, InterpolationSerialTransformationChoiceComplexType::setExtrapolateBase, InterpolationSerialExtrapolateBaseComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: extrapolateConstant
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolateConstantComplexType.class, "_extrapolateConstant", "extrapolateConstant", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getExtrapolateConstant, InterpolationSerialTransformationChoiceComplexType::setExtrapolateConstant, InterpolationSerialExtrapolateConstantComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: extrapolateExponential
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolateExponentialComplexType.class, "_extrapolateExponential", "extrapolateExponential", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getExtrapolateExponential, InterpolationSerialTransformationChoiceComplexType::setExtrapolateExponential, InterpolationSerialExtrapolateExponentialComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: extrapolatePatternWithSmoothing
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialExtrapolatePatternWithSmoothingComplexType.class, "_extrapolatePatternWithSmoothing", "extrapolatePatternWithSmoothing", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getExtrapolatePatternWithSmoothing, InterpolationSerialTransformationChoiceComplexType::setExtrapolatePatternWithSmoothing, InterpolationSerialExtrapolatePatternWithSmoothingComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: linear
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialLinearComplexType.class, "_linear", "linear", NodeType.Element);
        // linear is a separate alternative from directionLinear above, with its own element type
        // and accessors.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getLinear, InterpolationSerialTransformationChoiceComplexType::setLinear, InterpolationSerialLinearComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: longitudinalProfileToTrack
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialLongitudinalProfileToTrackComplexType.class, "_longitudinalProfileToTrack", "longitudinalProfileToTrack", NodeType.Element);
        // longitudinalProfileToTrack and trackToGrid below follow the same pattern with their own
        // element types.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getLongitudinalProfileToTrack, InterpolationSerialTransformationChoiceComplexType::setLongitudinalProfileToTrack, InterpolationSerialLongitudinalProfileToTrackComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: trackToGrid
        descriptor = new XMLFieldDescriptorImpl(InterpolationSerialTrackToGridComplexType.class, "_trackToGrid", "trackToGrid", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getTrackToGrid, InterpolationSerialTransformationChoiceComplexType::setTrackToGrid, InterpolationSerialTrackToGridComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: persistenceTrend
        descriptor = new XMLFieldDescriptorImpl(PersistenceTrendComplexType.class, "_persistenceTrend", "persistenceTrend", NodeType.Element);
        // persistenceTrend is the only alternative whose element type lacks the
        // InterpolationSerial prefix; it is still created through its constructor reference like
        // the others.
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSerialTransformationChoiceComplexType::getPersistenceTrend, InterpolationSerialTransformationChoiceComplexType::setPersistenceTrend, PersistenceTrendComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
    }

    /**
     * Returns null, so no access mode is declared for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null, so no parent class descriptor contributes fields to this type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null and no field serves as an identity.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The class Castor instantiates and fills when it reads this type; it must match the class
     * whose getters and setters the handlers above use.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSerialTransformationChoiceComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so this returns null and no namespace prefix is declared.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the descriptor its own type validator, which applies the choice rule
     * and each field validator set up in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is fixed at construction; it is the type name, not one of the eleven child element
     * names.
     */
    public String getXMLName() {
        return xmlName;
    }
}
