/*
 * Describes to Castor the three alternatives of MergeWeightedComplexTypeChoice under a choice
 * compositor: a moduleParameterFile string element, a CoefficientReferenceGroup container whose
 * fields sit directly in the enclosing element, and a repeatable coefficientSet list. Namespace,
 * prefix, XML name and identity are kept in this class's own fields and returned by its overrides;
 * only nsURI is assigned, so the others return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MergeWeightedComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of MergeWeightedComplexTypeChoice for castor, one field per element.
 */
public class MergeWeightedComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeWeightedComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Starts as null and is assigned a new FieldValidator for each field further down.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Choice compositor: the three fields are alternatives rather than an ordered sequence.
        setCompositorAsChoice();
        //-- _moduleParameterFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleParameterFile", "moduleParameterFile", org.exolab.castor.xml.NodeType.Element);
        // String values cannot change after creation, so the field is flagged immutable.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MergeWeightedComplexTypeChoice::getModuleParameterFile, MergeWeightedComplexTypeChoice::setModuleParameterFile));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The validator is attached after addFieldDescriptor; this still takes effect because temp
        // and the registered descriptor are the same object.
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _coefficientReferenceGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The handler creates a CoefficientReferenceGroup with its no-arg constructor and stores
        // it with setCoefficientReferenceGroup; because the field is a container, the XML name
        // given above is never written.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeWeightedComplexTypeChoice::getCoefficientReferenceGroup, MergeWeightedComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _coefficientSetList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // Worked case: three coefficientSet elements give three
        // MergeWeightedCoefficientSetComplexType objects, each created by the constructor
        // reference and passed in turn to addCoefficientSet.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MergeWeightedComplexTypeChoice, nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType>(MergeWeightedComplexTypeChoice::getCoefficientSet, MergeWeightedComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor is consulted, so these three fields make up the whole mapping.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as validator, so validating an instance goes through this
        // class descriptor's checks, including its choice compositor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        // xmlName is never assigned in this class, so this returns null.
        return xmlName;
    }

}
