/*
 * Tells Castor how the four elements of SampleHistoricalComplexTypeChoiceSequence are read and
 * written, in a fixed sequence: startYear, ensembleMemberCount, firstEnsembleMemberIndex,
 * startWaterYear. Each field descriptor pairs an element name in the package namespace with a
 * handler built from the bean's getter and setter. The first two elements are required with a
 * minimum occurrence of one; the last two are not. The class is reached as a container through
 * SampleHistoricalComplexTypeChoiceDescriptor, so it has no element name of its own.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.GYear;
import org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class SampleHistoricalComplexTypeChoiceSequenceDescriptor: the elements in the order the module
 * parameter convertor (SampleHistoricConvertor) reads their ids.
 */
public class SampleHistoricalComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SampleHistoricalComplexTypeChoiceSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Under a sequence compositor the order of the addFieldDescriptor calls below is the
        // element order, which differs from the field order in the bean class; reordering the
        // calls changes the order written and expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _startYear
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GYear.class, "_startYear", "startYear", org.exolab.castor.xml.NodeType.Element);
        // GYear text is handled with GYear.parseGYear, and the handler also receives the GYear
        // constructor.
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(SampleHistoricalComplexTypeChoiceSequence::getStartYear,
                SampleHistoricalComplexTypeChoiceSequence::setStartYear, GYear::parseGYear, GYear::new));
        // Immutable: a new value replaces the field instead of being changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A missing startYear fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _ensembleMemberCount
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_ensembleMemberCount", "ensembleMemberCount", org.exolab.castor.xml.NodeType.Element);
        // The has-method tells an unset count from a real 0: after setEnsembleMemberCount(0) the
        // getter returns 0 and hasEnsembleMemberCount is true, while on a fresh object the getter
        // also returns 0 but the flag is false.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SampleHistoricalComplexTypeChoiceSequence::getEnsembleMemberCount,
                SampleHistoricalComplexTypeChoiceSequence::hasEnsembleMemberCount, SampleHistoricalComplexTypeChoiceSequence::setEnsembleMemberCount));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _firstEnsembleMemberIndex (optional: an unset index reads as null and is not written)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_firstEnsembleMemberIndex", "firstEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(SampleHistoricalComplexTypeChoiceSequence::getFirstEnsembleMemberIndex,
                SampleHistoricalComplexTypeChoiceSequence::hasFirstEnsembleMemberIndex, SampleHistoricalComplexTypeChoiceSequence::setFirstEnsembleMemberIndex));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // No minimum occurrence is set on this validator, unlike the two fields above.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _startWaterYear
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GMonthDay.class, "_startWaterYear", "startWaterYear", org.exolab.castor.xml.NodeType.Element);
        // Same parse-and-construct handler as startYear, with GMonthDay in place of GYear.
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(SampleHistoricalComplexTypeChoiceSequence::getStartWaterYear,
                SampleHistoricalComplexTypeChoiceSequence::setStartWaterYear, GMonthDay::parseGMonthDay, GMonthDay::new));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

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
        return nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own validator and checks fields against the validators set in the
     * constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
