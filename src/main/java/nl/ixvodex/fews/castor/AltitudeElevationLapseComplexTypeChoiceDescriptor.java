/*
 * Supplies Castor with the XML binding for AltitudeElevationLapseComplexTypeChoice, a choice
 * between a coefficient reference group and a list of coefficientSet elements. The constructor
 * builds both field descriptors, each with a handler built from the choice class's accessor method
 * references. The overridden getters report the bound class, the namespace and the descriptor
 * itself as validator, and return null for access mode and parent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AltitudeElevationLapseComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of AltitudeElevationLapseComplexTypeChoice for castor, one field per element.
 */
public class AltitudeElevationLapseComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public AltitudeElevationLapseComplexTypeChoiceDescriptor() {
        super();
        // Only the namespace is set; xmlName, nsPrefix and identity are never assigned, so their
        // getters return null.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a choice compositor, an instance carries one of the two alternatives below rather
        // than both.
        setCompositorAsChoice();
        //-- _coefficientReferenceGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The group's own descriptor supplies the element names of its fields, since the XML name
        // given to this container descriptor is a placeholder and is not meant to be used.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.CoefficientReferenceGroupDescriptor());
        // The constructor reference gives the handler its source of new CoefficientReferenceGroup
        // instances.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AltitudeElevationLapseComplexTypeChoice::getCoefficientReferenceGroup, AltitudeElevationLapseComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _coefficientSetList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through getCoefficientSet and appends one element at a time
        // through addCoefficientSet, while the constructor reference creates each new coefficient
        // set instance.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AltitudeElevationLapseComplexTypeChoice, nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType>(AltitudeElevationLapseComplexTypeChoice::getCoefficientSet, AltitudeElevationLapseComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType::new));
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
        // Returns null, so no parent descriptor's fields are combined with the two declared in the
        // constructor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice.class;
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
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
