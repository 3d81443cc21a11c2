/*
 * Describes AdjustShapeByDraggingComplexType to Castor's XML binding: its XML name, its namespace,
 * a sequence compositor for its children and one field descriptor per property. The constructor
 * builds the descriptors in a fixed order: the flag, the correction string, then the four lists.
 * Under a sequence compositor, that order is the order the child elements take. Each descriptor
 * couples an element name with a handler built from the bean's accessor method references and with
 * a FieldValidator holding the constraints the bean's validate call enforces. The getters at the
 * end return fixed metadata for that class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class AdjustShapeByDraggingComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    /**
     * Returned by getNameSpaceURI; each field descriptor below sets the same namespace separately,
     * so changing it means changing every occurrence.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "AdjustShapeByDraggingComplexType";

    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public AdjustShapeByDraggingComplexTypeDescriptor() {
        super();
        // Children must appear in the order in which the descriptors are added below.
        setCompositorAsSequence();

        // Reused for each field in turn; each block finishes configuring and registering its
        // descriptor before the variables are reassigned.
        XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _showAstronomicalNumber
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showAstronomicalNumber", "showAstronomicalNumber", NodeType.Element);
        // The optional-primitive handler also gets the has and delete methods, because a plain
        // boolean field alone cannot show whether the element was present.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(AdjustShapeByDraggingComplexType::getShowAstronomicalNumber,
                AdjustShapeByDraggingComplexType::hasShowAstronomicalNumber, AdjustShapeByDraggingComplexType::setShowAstronomicalNumber,
                AdjustShapeByDraggingComplexType::deleteShowAstronomicalNumber);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _showAstronomicalNumber
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- ValidationCode: _showAstronomicalNumber
            BooleanValidator typeValidator = new BooleanValidator();
            // Only checks that the value is a boolean; no range applies.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _correctionTimeLocationAttribute
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_correctionTimeLocationAttribute",
                "correctionTimeLocationAttribute",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(AdjustShapeByDraggingComplexType::getCorrectionTimeLocationAttribute,
                AdjustShapeByDraggingComplexType::setCorrectionTimeLocationAttribute);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _correctionTimeLocationAttribute
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- ValidationCode: _correctionTimeLocationAttribute
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // Requires 1 to 64 characters, so an empty string or a 65-character value makes
            // validate throw and isValid return false.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Keeps whitespace as written instead of collapsing it before the length check, so
            // surrounding spaces count toward the 64.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _incrementYValueList
        desc = new XMLFieldDescriptorImpl(IncrementYValueComplexType.class,
                "_incrementYValueList",
                "incrementYValue",
                NodeType.Element);
        // The handler reads through the array getter, appends through the single-argument add
        // overload and creates new child objects through the no-argument constructor reference.
        handler = new XmlListFieldHandler<AdjustShapeByDraggingComplexType, IncrementYValueComplexType>(AdjustShapeByDraggingComplexType::getIncrementYValue,
                AdjustShapeByDraggingComplexType::addIncrementYValue, IncrementYValueComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat, once per list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _incrementYValueList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A zero minimum lets the element be absent entirely; no maximum is set, so any number of
        // entries is accepted.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _preSelectedAllTimeStepsList
        desc = new XMLFieldDescriptorImpl(PreSelectAllTimeStepsComplexType.class,
                "_preSelectedAllTimeStepsList",
                "preSelectedAllTimeSteps",
                NodeType.Element);
        // Same wiring as the incrementYValue list; the element name is preSelectedAllTimeSteps
        // while the element class is PreSelectAllTimeStepsComplexType.
        handler = new XmlListFieldHandler<AdjustShapeByDraggingComplexType, PreSelectAllTimeStepsComplexType>(AdjustShapeByDraggingComplexType::getPreSelectedAllTimeSteps,
                AdjustShapeByDraggingComplexType::addPreSelectedAllTimeSteps, PreSelectAllTimeStepsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _preSelectedAllTimeStepsList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _preSelectIndependedPeaksAndLowsList
        desc = new XMLFieldDescriptorImpl(PreSelectIndependedPeaksAndLowsComplexType.class,
                "_preSelectIndependedPeaksAndLowsList",
                "preSelectIndependedPeaksAndLows",
                NodeType.Element);
        handler = new XmlListFieldHandler<AdjustShapeByDraggingComplexType, PreSelectIndependedPeaksAndLowsComplexType>(AdjustShapeByDraggingComplexType::getPreSelectIndependedPeaksAndLows,
                AdjustShapeByDraggingComplexType::addPreSelectIndependedPeaksAndLows, PreSelectIndependedPeaksAndLowsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _preSelectIndependedPeaksAndLowsList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _preSelectTimeStepsPeriodicallyList
        desc = new XMLFieldDescriptorImpl(PreSelectTimeStepsPeriodicallyComplexType.class,
                "_preSelectTimeStepsPeriodicallyList",
                "preSelectTimeStepsPeriodically",
                NodeType.Element);
        handler = new XmlListFieldHandler<AdjustShapeByDraggingComplexType, PreSelectTimeStepsPeriodicallyComplexType>(AdjustShapeByDraggingComplexType::getPreSelectTimeStepsPeriodically,
                AdjustShapeByDraggingComplexType::addPreSelectTimeStepsPeriodically, PreSelectTimeStepsPeriodicallyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _preSelectTimeStepsPeriodicallyList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    /**
     * Returning null leaves the access mode unspecified.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base-type descriptor, matching the bean, which extends no other class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Binds this descriptor to the bean class whose accessors the handlers above call.
     */
    public java.lang.Class getJavaClass() {
        return AdjustShapeByDraggingComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * XMLClassDescriptorImpl makes this class a TypeValidator, so the descriptor itself validates
     * the bean through the field validators registered above.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
