/*
 * Describes to Castor how to map the XML choice between a data folder and a THREDDS catalogue
 * group onto ExternalCFCompliantNetCDFStorageComplexTypeChoice. The constructor builds one field
 * descriptor per alternative, each with a getter/setter handler and a validator, and marks the
 * group as a choice. The overridden methods then hand Castor the target class, the namespace and
 * this descriptor as the type validator.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ExternalCFCompliantNetCDFStorageComplexTypeChoiceDescriptor.
 */
@SuppressWarnings("all")
public class ExternalCFCompliantNetCDFStorageComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {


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
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalCFCompliantNetCDFStorageComplexTypeChoiceDescriptor() {
        super();
        // Both alternatives live in this namespace; the data folder element sets the same URI on
        // its own descriptor.
        nsURI = "http://www.ixvodex.nl/fews/archive";
        
        // These three locals are reused for each field in turn, so each descriptor must be added
        // with addFieldDescriptor before the next is assigned.
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc        = null;
        
        //-- set grouping compositor
        setCompositorAsChoice();
        
        //-- initialize element descriptors
        
        //-- _dataFolder
        desc = new XMLFieldDescriptorImpl( java.lang.String.class, "_dataFolder", "dataFolder", org.exolab.castor.xml.NodeType.Element);
        // Strings cannot be changed in place, so Castor replaces the value through the setter
        // instead of filling in an existing object.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExternalCFCompliantNetCDFStorageComplexTypeChoice::getDataFolder,
                ExternalCFCompliantNetCDFStorageComplexTypeChoice::setDataFolder);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _dataFolder
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Inside the choice, this requires the element once whenever the data folder branch is the
        // one used.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A folder path longer than 255 characters fails validation.
            typeValidator.setMaxLength( 255 );
            typeValidator.setWhiteSpace("preserve");
            // The value must start and end with a non-whitespace character. For example, "a" and
            // "a b" pass, while " a" and "a " fail, and so does an empty string.
            typeValidator.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _threddsCatalogueGroup
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup.class, "_threddsCatalogueGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // During unmarshalling, this handler creates a new ThreddsCatalogueGroup through its
        // no-argument constructor before filling it.
        handler = new XmlFieldGetterSetterNewInstance(ExternalCFCompliantNetCDFStorageComplexTypeChoice::getThreddsCatalogueGroup,
                ExternalCFCompliantNetCDFStorageComplexTypeChoice::setThreddsCatalogueGroup, ThreddsCatalogueGroup::new);
        // As a container, the group's own child elements appear directly here, so the placeholder
        // XML name is not used as an element name.
        desc.setContainer(true);
        desc.setHandler(handler);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _threddsCatalogueGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return AccessMode
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null leaves the access mode to Castor's default.
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return ClassDescriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor to inherit fields from.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return FieldDescriptor
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Nothing in this class assigns identity, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return Class
     */
    @Override
	@SuppressWarnings("rawtypes")
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return String
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // The nsPrefix field is never assigned, so no namespace prefix is supplied.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return String
     */
    @Override
	public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return TypeValidator
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Validation of a choice instance is delegated to this descriptor's own field validators.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return String
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
