/*
 * Tells Castor how TransformationTimeSeriesModifierComplexType maps to XML as a sequence of five
 * child elements in the PI namespace: timeSeriesSet, then delay, incrementer, divider and
 * multiplier. The constructor builds one field descriptor per element in that order, binds each to
 * the bean through method references and attaches a field validator. Only timeSeriesSet is
 * required; the four numbers are optional and their handlers also get the bean's has and delete
 * methods. The overrides report the bean class, namespace and XML name, return null for access
 * mode, parent class and identity, and return the descriptor as its own type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.LongValidator;

/**
 * Castor descriptor of TransformationTimeSeriesModifierComplexType: time series set, then the optional delay,
 * incrementer, divider and multiplier (the fields of the class, in their order).
 */
public class TransformationTimeSeriesModifierComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is given.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews/PI";

    private String xmlName = "TransformationTimeSeriesModifierComplexType";

    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;


    public TransformationTimeSeriesModifierComplexTypeDescriptor() {
        super();
        // Sequence compositor: the elements must appear in the order the field descriptors are
        // added below, so moving an addFieldDescriptor call changes the expected element order.
        setCompositorAsSequence();

        FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl desc = null;

        // -- _timeSeriesSet

        desc = new XMLFieldDescriptorImpl(ArchiveTimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", NodeType.Element);
        // The third argument creates an empty ArchiveTimeSeriesSetComplexType for the handler to
        // fill when a timeSeriesSet element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TransformationTimeSeriesModifierComplexType::getTimeSeriesSet, TransformationTimeSeriesModifierComplexType::setTimeSeriesSet, ArchiveTimeSeriesSetComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // A document without a timeSeriesSet element fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _delay

        desc = new XMLFieldDescriptorImpl(long.class, "_delay", "delay", NodeType.Element);
        // Unlike timeSeriesSet, delay also gets hasDelay and deleteDelay. A primitive long cannot
        // be null, so absence is tracked through the bean's flag instead.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TransformationTimeSeriesModifierComplexType::getDelay, TransformationTimeSeriesModifierComplexType::hasDelay, TransformationTimeSeriesModifierComplexType::setDelay, TransformationTimeSeriesModifierComplexType::deleteDelay));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // LongValidator with no bounds set, and no minimum occurrence on the field validator, so
        // delay may be left out.
        fieldValidator.setValidator(new LongValidator());
        desc.setValidator(fieldValidator);

        // -- _incrementer

        desc = new XMLFieldDescriptorImpl(float.class, "_incrementer", "incrementer", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TransformationTimeSeriesModifierComplexType::getIncrementer, TransformationTimeSeriesModifierComplexType::hasIncrementer, TransformationTimeSeriesModifierComplexType::setIncrementer, TransformationTimeSeriesModifierComplexType::deleteIncrementer));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // Same pattern as delay, with a FloatValidator for the float field; divider and multiplier
        // below repeat it.
        fieldValidator.setValidator(new FloatValidator());
        desc.setValidator(fieldValidator);

        // -- _divider

        desc = new XMLFieldDescriptorImpl(float.class, "_divider", "divider", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TransformationTimeSeriesModifierComplexType::getDivider, TransformationTimeSeriesModifierComplexType::hasDivider, TransformationTimeSeriesModifierComplexType::setDivider, TransformationTimeSeriesModifierComplexType::deleteDivider));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new FloatValidator());
        desc.setValidator(fieldValidator);

        // -- _multiplier

        desc = new XMLFieldDescriptorImpl(float.class, "_multiplier", "multiplier", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TransformationTimeSeriesModifierComplexType::getMultiplier, TransformationTimeSeriesModifierComplexType::hasMultiplier, TransformationTimeSeriesModifierComplexType::setMultiplier, TransformationTimeSeriesModifierComplexType::deleteMultiplier));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new FloatValidator());
        desc.setValidator(fieldValidator);

    }


    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return TransformationTimeSeriesModifierComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
