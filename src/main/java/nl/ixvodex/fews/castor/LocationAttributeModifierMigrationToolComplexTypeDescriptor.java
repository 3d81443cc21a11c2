package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;

/**
 * Class LocationAttributeModifierMigrationToolComplexTypeDescriptor.
 */
public class LocationAttributeModifierMigrationToolComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    /**
     * Child elements and this type share this namespace. Changing it here alone would stop
     * existing documents from matching.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "LocationAttributeModifierMigrationToolComplexType";

    /**
     * Never assigned, because the constructor declares a local of the same name. getIdentity
     * therefore always returns null, meaning the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationAttributeModifierMigrationToolComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.XMLFieldDescriptor identity = null;
        // Sequence compositor: child elements are matched in the order their field descriptors are
        // added below.
        this.setCompositorAsSequence();
        // The second argument must match the Java field name, and the third is the XML element
        // name.
        handler = (new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(  nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType.class, "_locationAttributeMigrationList", "locationAttributeMigration", org.exolab.castor.xml.NodeType.Element));
        // Marshalling reads all items through the array getter. Unmarshalling creates each item
        // with the no-arg constructor and appends it through the single-item add.
        handler.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LocationAttributeModifierMigrationToolComplexType, nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType>(LocationAttributeModifierMigrationToolComplexType::getLocationAttributeMigration, LocationAttributeModifierMigrationToolComplexType::addLocationAttributeMigration, LocationAttributeModifierMigrationDefinitionComplexType::new));
        handler.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        // Together with minOccurs 1, a tool element with no migration entries fails validation.
        handler.setRequired(true);
        handler.setMultivalued(true);
        this.addFieldDescriptor(handler);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        handler.setValidator( fieldValidator);
    } //-- nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexTypeDescriptor()

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName() 

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

}
