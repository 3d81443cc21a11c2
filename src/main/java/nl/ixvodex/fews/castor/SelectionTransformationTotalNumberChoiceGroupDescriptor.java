/*
 * Tells Castor how to bind a choice group whose content is either a single totalNumber integer
 * element or a nested sequence group handled by its own descriptor. The constructor registers both
 * field descriptors, each wired to the group's accessors by method reference. The remaining
 * methods report fixed metadata, with no XML name, prefix, identity, parent descriptor or access
 * mode of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectionTransformationTotalNumberChoiceGroupDescriptor.
 * 
 * Describes the choice of SelectionTransformationTotalNumberChoiceGroup for castor, one field per element.
 */
public class SelectionTransformationTotalNumberChoiceGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public SelectionTransformationTotalNumberChoiceGroupDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Makes the two fields registered below alternatives, so a valid group holds one of them
        // rather than both.
        setCompositorAsChoice();
        //-- _totalNumber
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_totalNumber", "totalNumber", org.exolab.castor.xml.NodeType.Element);
        // There is no delete method for this field; the has-method lets Castor tell an unset int,
        // which reads as 0, from an explicit 0.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(SelectionTransformationTotalNumberChoiceGroup::getTotalNumber, SelectionTransformationTotalNumberChoiceGroup::hasTotalNumber, SelectionTransformationTotalNumberChoiceGroup::setTotalNumber));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // Attached after addFieldDescriptor, which still takes effect because temp is the same
        // object that was just registered.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _selectionTransformationTotalNumberChoiceGroupSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence.class, "_selectionTransformationTotalNumberChoiceGroupSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectionTransformationTotalNumberChoiceGroup::getSelectionTransformationTotalNumberChoiceGroupSequence, SelectionTransformationTotalNumberChoiceGroup::setSelectionTransformationTotalNumberChoiceGroupSequence, nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence::new));
        // As a container its fields are written inline, so the placeholder XML name is never used
        // for an element.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequenceDescriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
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
        // No parent descriptor, unlike the function types' descriptors that extend
        // FunctionBaseComplexTypeDescriptor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup.class;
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
        // xmlName is never assigned, so this returns null; the group has no element name of its
        // own.
        return xmlName;
    }

}
