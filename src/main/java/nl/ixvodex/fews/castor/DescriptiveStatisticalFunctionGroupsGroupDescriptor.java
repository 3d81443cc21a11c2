/*
 * Maps DescriptiveStatisticalFunctionGroupsGroup to XML for Castor, under the element name
 * DescriptiveStatisticalFunctionGroupsGroup in the fews namespace. The constructor registers one
 * repeated, required element, descriptiveFunctionGroup. Its handler reads the bean's array getter
 * when writing and calls the bean's add method once per element when reading. The remaining
 * overrides report fixed metadata. getValidator returns the descriptor itself, so its field
 * validator runs during validation.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"unchecked", "ALL"})
public class DescriptiveStatisticalFunctionGroupsGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    // Name reported by getXMLName for this group.
    private java.lang.String xmlName = "DescriptiveStatisticalFunctionGroupsGroup";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionGroupsGroupDescriptor() {
        super();
        // Sequence compositor: fields are expected in the order registered, and here only one
        // field exists.
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl   desc           = null;
        org.exolab.castor.xml.FieldValidator                fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl   oxff           = null;

        //-- initialize element descriptors

        //-- _descriptiveFunctionGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType.class, "_descriptiveFunctionGroupList", "descriptiveFunctionGroup", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a fresh
        // DescriptiveStatisticalFunctionGroupComplexType for each element read. Castor fills it
        // and then hands it to addDescriptiveFunctionGroup.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType>((nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup target) -> target.getDescriptiveFunctionGroup(), (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup target1, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType x) -> target1.addDescriptiveFunctionGroup(x), nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType::new));
        desc.setNameSpaceURI(nsURI);
        // Together with minOccurs 1 below, this makes an instance with an empty list fail
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _descriptiveFunctionGroupList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // One or more descriptiveFunctionGroup elements are needed; zero fails.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }//-- nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroupDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor, so this single field is the whole description.
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Never assigned, so no identity field is reported.
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup.class;
    }//-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Instances are validated through this descriptor, which checks each registered field's
        // validator.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }//-- java.lang.String getXMLName()

}
