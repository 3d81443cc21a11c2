/*
 * Maps DischargeStageConversionComplexType to XML for Castor as a sequence. It holds one or more
 * stageParameterId string elements, followed by the fields of a rating-curve location and
 * qualifier group that are written directly inside this element. The constructor registers the
 * list field first and the group second, which is the order marshalling writes them. The group
 * gets its own descriptor instance, so its inner fields are mapped by that descriptor.
 */
package nl.ixvodex.fews.castor;

public class DischargeStageConversionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "DischargeStageConversionComplexType";

    public DischargeStageConversionComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _stageParameterIdFD = null;
        org.exolab.castor.xml.FieldValidator _stageParameterIdFV = null;
        // Multivalued string list: each stageParameterId element is passed to addStageParameterId,
        // and getStageParameterId supplies the values when writing.
        _stageParameterIdFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stageParameterIdList", "stageParameterId", org.exolab.castor.xml.NodeType.Element);
        _stageParameterIdFD.setImmutable(true);
        _stageParameterIdFD.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DischargeStageConversionComplexType, java.lang.String>(DischargeStageConversionComplexType::getStageParameterId, DischargeStageConversionComplexType::addStageParameterId));
        _stageParameterIdFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _stageParameterIdFD.setRequired(true);
        _stageParameterIdFD.setMultivalued(true);
        addFieldDescriptor(_stageParameterIdFD);
        _stageParameterIdFV = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 together with setRequired: at least one stageParameterId must be present. No
        // maximum is set.
        _stageParameterIdFV.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // Each id must be 1 to 64 characters, checked without trimming. For example, "H.obs"
          // passes, while an empty element and a 65-character id both fail.
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);
          typeValidator.setWhiteSpace("preserve");
          _stageParameterIdFV.setValidator(typeValidator);
        }
        _stageParameterIdFD.setValidator(_stageParameterIdFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _ratingCurveLocationAndQualifierSequenceGroupFD = null;
        org.exolab.castor.xml.FieldValidator _ratingCurveLocationAndQualifierSequenceGroupFV = null;
        // Container field: Castor reads and writes the group's own fields directly inside this
        // element rather than in a wrapper element, so the XML name given here is not used as an
        // element name.
        _ratingCurveLocationAndQualifierSequenceGroupFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup.class, "_ratingCurveLocationAndQualifierSequenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        _ratingCurveLocationAndQualifierSequenceGroupFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DischargeStageConversionComplexType::getRatingCurveLocationAndQualifierSequenceGroup, DischargeStageConversionComplexType::setRatingCurveLocationAndQualifierSequenceGroup, RatingCurveLocationAndQualifierSequenceGroup::new));
        _ratingCurveLocationAndQualifierSequenceGroupFD.setContainer(true);
        // Attaching the group's descriptor tells Castor which inner fields the group has when it
        // treats the group as a container.
        nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroupDescriptor temp1 = new nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroupDescriptor();
        _ratingCurveLocationAndQualifierSequenceGroupFD.setClassDescriptor(temp1);
        _ratingCurveLocationAndQualifierSequenceGroupFD.setRequired(true);
        _ratingCurveLocationAndQualifierSequenceGroupFD.setMultivalued(false);
        addFieldDescriptor(_ratingCurveLocationAndQualifierSequenceGroupFD);
        _ratingCurveLocationAndQualifierSequenceGroupFV = new org.exolab.castor.xml.FieldValidator();
        // The group must occur once, so an instance without it fails validation.
        _ratingCurveLocationAndQualifierSequenceGroupFV.setMinOccurs(1);
        _ratingCurveLocationAndQualifierSequenceGroupFD.setValidator(_ratingCurveLocationAndQualifierSequenceGroupFV);
    }

    /**
     * Null access mode, no base descriptor and no identity field: this descriptor adds none of
     * these to the mapping.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }


    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;

    }

    /**
     * The class that is created and filled when this element type is read.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return DischargeStageConversionComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so null is returned here.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {

        return nsPrefix;

    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns itself, so validating an instance checks the stageParameterId count and length and
     * the presence of the group.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
