/*
 * Describes to Castor the sequence branch of the threshold skill score group choice: one or more
 * timeSeriesSet elements followed by zero or more locationDefaultCriteria elements, both in the
 * type's namespace. The constructor registers the two list fields in the order the sequence lists
 * them, and attaches to each a validator holding its minimum count.
 * ThresholdSkillScoreGroupComplexTypeChoiceDescriptor embeds an instance of this descriptor for
 * its container field. This class therefore has no XML name of its own, and getXMLName returns
 * null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ThresholdSkillScoreGroupComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ThresholdSkillScoreGroupComplexTypeChoiceSequenceDescriptor() {
        super();
        // Sequence compositor: every timeSeriesSet element must come before any
        // locationDefaultCriteria element.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl descriptor;
        FieldValidator fieldValidator;
        java.lang.String _xmlName = null;
        java.lang.String _nsPrefix = null;
        java.lang.String _nsURI = null;
// -- initialize element and attribute fields
        descriptor = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // Each timeSeriesSet element read is created through the TimeSeriesSetComplexType
        // constructor reference and appended with addTimeSeriesSet. getTimeSeriesSet supplies the
        // items to write when marshalling.
        descriptor.setHandler(new XmlListFieldHandler<ThresholdSkillScoreGroupComplexTypeChoiceSequence, TimeSeriesSetComplexType>(ThresholdSkillScoreGroupComplexTypeChoiceSequence::getTimeSeriesSet, ThresholdSkillScoreGroupComplexTypeChoiceSequence::addTimeSeriesSet, TimeSeriesSetComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        // Together with setRequired, minOccurs 1 makes a sequence with no timeSeriesSet element a
        // validation error. This validator must be set before descriptor is reassigned below.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);
        descriptor = new XMLFieldDescriptorImpl(LocationEventMatchingCriteriaComplexType.class, "_locationDefaultCriteriaList", "locationDefaultCriteria", NodeType.Element);
        // Same list pattern as timeSeriesSet: addLocationDefaultCriteria appends each element
        // read, and the LocationEventMatchingCriteriaComplexType constructor creates it.
        descriptor.setHandler(new XmlListFieldHandler<ThresholdSkillScoreGroupComplexTypeChoiceSequence, LocationEventMatchingCriteriaComplexType>(ThresholdSkillScoreGroupComplexTypeChoiceSequence::getLocationDefaultCriteria, ThresholdSkillScoreGroupComplexTypeChoiceSequence::addLocationDefaultCriteria, LocationEventMatchingCriteriaComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        // Not marked required and given minOccurs 0, so a sequence with no locationDefaultCriteria
        // elements is valid.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        descriptor.setValidator(fieldValidator);
    }//-- ThresholdSkillScoreGroupComplexTypeChoiceSequenceDescriptor()

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
