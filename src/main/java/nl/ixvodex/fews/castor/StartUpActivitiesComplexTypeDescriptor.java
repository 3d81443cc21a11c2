/*
 * Tells Castor how StartUpActivitiesComplexType maps to XML: its element name, its namespace and
 * its four repeating child elements. The constructor builds one field descriptor per child list.
 * Each descriptor is wired to the bean through a list handler built from the bean's getter, the
 * bean's adder and the child type's no-argument constructor, and gets a validator that allows the
 * child to be absent. Because the compositor is a sequence, the children are registered in a fixed
 * order: purgeActivity, makeDir, unzipActivity, zipActivity. The getters then report these fixed
 * mapping facts, and the descriptor serves as its own type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class StartUpActivitiesComplexTypeDescriptor.
 */
public class StartUpActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public StartUpActivitiesComplexTypeDescriptor() {
        super();
        // Only the namespace URI is set here, so nsPrefix stays null and no fixed prefix is
        // declared.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StartUpActivitiesComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // These two locals are reused for all four children, so each descriptor must be fully
        // configured and added before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _purgeActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PurgeActivityComplexType.class, "_purgeActivityList", "purgeActivity", org.exolab.castor.xml.NodeType.Element);
        // The handler reads items through the getter and appends parsed items through the adder,
        // and the constructor reference creates each new child object during unmarshalling.
        desc.setHandler(new XmlListFieldHandler<StartUpActivitiesComplexType, PurgeActivityComplexType>(StartUpActivitiesComplexType::getPurgeActivity,
                StartUpActivitiesComplexType::addPurgeActivity, PurgeActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marking the field multivalued lets the element repeat, which matches the list that backs
        // it on the bean.
        desc.setMultivalued(true);
        // Registration order fixes this element's position in the sequence, so moving this call
        // reorders the expected children.
        addFieldDescriptor(desc);

        //-- validation code for: _purgeActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets a document with no purgeActivity element pass validation; no
        // maximum is set, so any count is accepted.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _makeDirList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MakeDirActivityComplexType.class, "_makeDirList", "makeDir", org.exolab.castor.xml.NodeType.Element);
        // The makeDir child is wired the same way as purgeActivity, through the bean's makeDir
        // getter and adder.
        desc.setHandler(new XmlListFieldHandler<StartUpActivitiesComplexType, MakeDirActivityComplexType>(StartUpActivitiesComplexType::getMakeDir,
                StartUpActivitiesComplexType::addMakeDir, MakeDirActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _makeDirList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _unzipActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UnzipActivityComplexType.class, "_unzipActivityList", "unzipActivity", org.exolab.castor.xml.NodeType.Element);
        // The unzipActivity child follows the same handler pattern and is registered third in the
        // sequence.
        desc.setHandler(new XmlListFieldHandler<StartUpActivitiesComplexType, UnzipActivityComplexType>(StartUpActivitiesComplexType::getUnzipActivity,
                StartUpActivitiesComplexType::addUnzipActivity, UnzipActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _unzipActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _zipActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ZipActivityComplexType.class, "_zipActivityList", "zipActivity", org.exolab.castor.xml.NodeType.Element);
        // The zipActivity child is registered last, so it is expected after the other three.
        desc.setHandler(new XmlListFieldHandler<StartUpActivitiesComplexType, ZipActivityComplexType>(StartUpActivitiesComplexType::getZipActivity,
                StartUpActivitiesComplexType::addZipActivity, ZipActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _zipActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returning null means this descriptor declares no base type.
        return null;
    }

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return _identity;
    }

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StartUpActivitiesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this means validation of the bean runs through this descriptor, which holds
        // the field validators set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
