/*
 * Describes to the Castor XML framework how a TimeSeriesModifierComplexType object maps to and
 * from XML. The constructor first links a descriptor for the base type. It then builds one field
 * descriptor per child element. Each field descriptor pairs an accessor handler, made from method
 * references on the bound class, with a FieldValidator that holds occurrence counts and value
 * checks. Descriptors are added in the order the XML sequence expects its elements. Two members, a
 * period-dates group and a choice, are containers whose own class descriptors map their nested
 * elements, and the overridden getters report the fixed class, namespace and element name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TimeSeriesModifierComplexTypeDescriptor extends TimeSeriesModifierBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public TimeSeriesModifierComplexTypeDescriptor() {
        super();
        // Links a fresh base-type descriptor as the type this one extends, so the field
        // descriptors added below cover only the elements the derived type adds.
        setExtendsWithoutFlatten(new TimeSeriesModifierBaseComplexTypeDescriptor());
        // Every element field below repeats this same namespace URI in its own setNameSpaceURI
        // call, so changing the namespace means changing each of those calls as well.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesModifierComplexType";
        // A sequence compositor makes element order significant, so the addFieldDescriptor calls
        // below must stay in the schema's sequence order; moving a block changes the order
        // expected.
        setCompositorAsSequence();
        Object lFieldInfo = null;
        Object lHandler = null;
        Object lContainer = null;
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        //-- initialize element and attribute fields
        //-- _timeSeriesList
        desc = new XMLFieldDescriptorImpl(TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);

        // The list handler reads the collection through getTimeSeries, appends each parsed item
        // through addTimeSeries and creates items with the no-argument TimeSeriesFilterComplexType
        // constructor, so one handler serves any number of repeated timeSeries elements.
        desc.setHandler(new XmlListFieldHandler<TimeSeriesModifierComplexType, TimeSeriesFilterComplexType>(
            TimeSeriesModifierComplexType::getTimeSeries,
            TimeSeriesModifierComplexType::addTimeSeries,
            TimeSeriesFilterComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks the element as repeatable; with the list handler this lets several
        // timeSeries elements collect into one list on the object.
        desc.setMultivalued(true);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _timeSeriesList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // A minimum of zero, with no maximum set here, lets the timeSeries element be absent
            // or repeated.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _onlyApplyLastModifier
        desc = new XMLFieldDescriptorImpl(boolean.class, "_onlyApplyLastModifier", "onlyApplyLastModifier", NodeType.Element);

        // Optional boolean: the has method reports whether a value was given and the delete method
        // lets the handler clear it, so an absent element stays distinguishable from an explicit
        // false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getOnlyApplyLastModifier,
            TimeSeriesModifierComplexType::hasOnlyApplyLastModifier,
            TimeSeriesModifierComplexType::setOnlyApplyLastModifier,
            TimeSeriesModifierComplexType::deleteOnlyApplyLastModifier
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _onlyApplyLastModifier
        fieldValidator = new FieldValidator();
        { //-- local scope
            // The boolean validator checks the element's text; no minimum occurrence is set, so
            // the element may be left out.
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _mergeUnCommittedModifiers
        desc = new XMLFieldDescriptorImpl(boolean.class, "_mergeUnCommittedModifiers", "mergeUnCommittedModifiers", NodeType.Element);

        // Same optional-boolean pattern as onlyApplyLastModifier, with its own get, has, set and
        // delete methods.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getMergeUnCommittedModifiers,
            TimeSeriesModifierComplexType::hasMergeUnCommittedModifiers,
            TimeSeriesModifierComplexType::setMergeUnCommittedModifiers,
            TimeSeriesModifierComplexType::deleteMergeUnCommittedModifiers
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _mergeUnCommittedModifiers
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _referenceTimeSeriesList
        desc = new XMLFieldDescriptorImpl(TimeSeriesFilterComplexType.class, "_referenceTimeSeriesList", "referenceTimeSeries", NodeType.Element);

        // Second list field, built like timeSeries and holding the same item type, but filled
        // through addReferenceTimeSeries.
        desc.setHandler(new XmlListFieldHandler<TimeSeriesModifierComplexType, TimeSeriesFilterComplexType>(
            TimeSeriesModifierComplexType::getReferenceTimeSeries,
            TimeSeriesModifierComplexType::addReferenceTimeSeries,
            TimeSeriesFilterComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _referenceTimeSeriesList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Zero minimum, so referenceTimeSeries may be missing entirely.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _softLimits
        desc = new XMLFieldDescriptorImpl(SoftLimitsComplexType.class, "_softLimits", "softLimits", NodeType.Element);

        // Single nested object: the handler reads and writes it through getSoftLimits and
        // setSoftLimits, and uses the SoftLimitsComplexType constructor to make an instance when
        // the element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(
            TimeSeriesModifierComplexType::getSoftLimits,
            TimeSeriesModifierComplexType::setSoftLimits,
            SoftLimitsComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _softLimits
        fieldValidator = new FieldValidator();
        // This validator gets no occurrence or value rule and the descriptor is not marked
        // required, so softLimits is optional.
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _hardLimits
        desc = new XMLFieldDescriptorImpl(HardLimitsComplexType.class, "_hardLimits", "hardLimits", NodeType.Element);

        desc.setHandler(new XmlFieldGetterSetterNewInstance(
            TimeSeriesModifierComplexType::getHardLimits,
            TimeSeriesModifierComplexType::setHardLimits,
            HardLimitsComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _hardLimits
        fieldValidator = new FieldValidator();
        // As with softLimits, hardLimits has an empty validator and no required flag.
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _periodModifierDatesGroup
        desc = new XMLFieldDescriptorImpl(PeriodModifierDatesGroup.class, "_periodModifierDatesGroup", "-error-if-this-is-used-", NodeType.Element);

        desc.setHandler(new XmlFieldGetterSetterNewInstance(
            TimeSeriesModifierComplexType::getPeriodModifierDatesGroup,
            TimeSeriesModifierComplexType::setPeriodModifierDatesGroup,
            PeriodModifierDatesGroup::new
        ));
        // As a container the group has no element of its own, which is why its XML name is only a
        // placeholder; its members are mapped inside this element by the class descriptor set
        // next.
        desc.setContainer(true);

        // No namespace is set on this container; the nested PeriodModifierDatesGroupDescriptor
        // supplies the group's own element fields.
        desc.setClassDescriptor(new PeriodModifierDatesGroupDescriptor());
        desc.setMultivalued(false);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _periodModifierDatesGroup
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _resolveInWorkflow
        desc = new XMLFieldDescriptorImpl(boolean.class, "_resolveInWorkflow", "resolveInWorkflow", NodeType.Element);

        // Required boolean: this handler takes only get, has and set, with no delete method.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getResolveInWorkflow,
            TimeSeriesModifierComplexType::hasResolveInWorkflow,
            TimeSeriesModifierComplexType::setResolveInWorkflow
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired here, together with minOccurs 1 below, makes a missing resolveInWorkflow
        // element fail validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _resolveInWorkflow
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _resolveInPlots
        desc = new XMLFieldDescriptorImpl(boolean.class, "_resolveInPlots", "resolveInPlots", NodeType.Element);

        // Built the same way as resolveInWorkflow and required as well.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getResolveInPlots,
            TimeSeriesModifierComplexType::hasResolveInPlots,
            TimeSeriesModifierComplexType::setResolveInPlots
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _resolveInPlots
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _timeSeriesModifierComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(TimeSeriesModifierComplexTypeChoice.class, "_timeSeriesModifierComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);

        desc.setHandler(new XmlFieldGetterSetterNewInstance(
            TimeSeriesModifierComplexType::getTimeSeriesModifierComplexTypeChoice,
            TimeSeriesModifierComplexType::setTimeSeriesModifierComplexTypeChoice,
            TimeSeriesModifierComplexTypeChoice::new
        ));
        // Another container with a placeholder XML name; its nested choice descriptor maps the
        // elements the choice object holds.
        desc.setContainer(true);

        desc.setClassDescriptor(new TimeSeriesModifierComplexTypeChoiceDescriptor());
        // Unlike the dates group, the choice is marked required, and minOccurs 1 below makes
        // validation expect the choice object to be present.
        desc.setRequired(true);
        desc.setMultivalued(false);
            
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _timeSeriesModifierComplexTypeChoice
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _perEnsembleMember
        desc = new XMLFieldDescriptorImpl(boolean.class, "_perEnsembleMember", "perEnsembleMember", NodeType.Element);

        // Optional boolean with delete support, built like onlyApplyLastModifier.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getPerEnsembleMember,
            TimeSeriesModifierComplexType::hasPerEnsembleMember,
            TimeSeriesModifierComplexType::setPerEnsembleMember,
            TimeSeriesModifierComplexType::deletePerEnsembleMember
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _perEnsembleMember
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



        //-- initialize element and attribute fields
        //-- _createContinuousModifiers
        desc = new XMLFieldDescriptorImpl(boolean.class, "_createContinuousModifiers", "createContinuousModifiers", NodeType.Element);

        // Last field in the sequence and another optional boolean; an element the schema appends
        // to the sequence belongs after this block.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
            TimeSeriesModifierComplexType::getCreateContinuousModifiers,
            TimeSeriesModifierComplexType::hasCreateContinuousModifiers,
            TimeSeriesModifierComplexType::setCreateContinuousModifiers,
            TimeSeriesModifierComplexType::deleteCreateContinuousModifiers
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        
        addFieldDescriptor(desc);

                
        //-- validation code for: _createContinuousModifiers
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        



    }




    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this type; callers receive null.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns the base descriptor registered in the constructor through
        // setExtendsWithoutFlatten.
        return super.getExtends();
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Falls back to the superclass identity whenever this descriptor's own identity field is
        // null.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }



    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Fixed binding: this descriptor always describes TimeSeriesModifierComplexType instances.
        return nl.ixvodex.fews.castor.TimeSeriesModifierComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, so validating a bound object runs the
        // field validators configured in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        // Element name set in the constructor and used as this type's XML name.
        return xmlName;
    }

}
