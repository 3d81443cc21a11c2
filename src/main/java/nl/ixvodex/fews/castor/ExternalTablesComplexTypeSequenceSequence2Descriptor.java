/*
 * Castor mapping for ExternalTablesComplexTypeSequenceSequence2, the second inline group of the
 * external-tables sequence. It describes an ordered pair of single-valued elements,
 * qualifiersTable and then qualifierSetsTable, in the fews namespace, read and written through the
 * group's getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExternalTablesComplexTypeSequenceSequence2Descriptor.
 */
public class ExternalTablesComplexTypeSequenceSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -
    // ----------------/

    public ExternalTablesComplexTypeSequenceSequence2Descriptor()
    {
        super();
        // Sequence compositor: qualifiersTable must come before qualifierSetsTable, following the
        // order of the two addFieldDescriptor calls.
        this.setCompositorAsSequence();

        // -- initialize element descriptors

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl elemDesc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        // -- _qualifiersTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QualifiersTableComplexType.class, "_qualifiersTable", "qualifiersTable", org.exolab.castor.xml.NodeType.Element);
        // The getter, setter and constructor reference let Castor read, set and create the
        // qualifiersTable child; the qualifierSetsTable block below repeats this pattern.
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2::getQualifiersTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2::setQualifiersTable, nl.ixvodex.fews.castor.QualifiersTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // -- _qualifierSetsTable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QualifierSetsTableComplexType.class, "_qualifierSetsTable", "qualifierSetsTable", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2::getQualifierSetsTable, nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2::setQualifierSetsTable, nl.ixvodex.fews.castor.QualifierSetsTableComplexType::new));
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);
	  elemDesc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    // -----------/
    // - Methods -
    // -----------/

    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        // Binds the descriptor to the group class that the parent descriptor marks as a container.
        return nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // Returns itself, so validating the group checks the two field validators added in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
