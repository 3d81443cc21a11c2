/*
 * Tells Castor how to map the choice class to XML. It registers two element fields in the report
 * namespace, a nested scadaPanel object and a scadaPanelId string, under a choice compositor. Each
 * field is bound through method references to the class's getter and setter and carries its own
 * validator. The panel field also has a constructor reference for building the panel during
 * unmarshalling. The descriptor returns itself as the type validator, so checking an instance
 * applies these field rules.
 */
package nl.ixvodex.fews.castor;

public class SchematicStatusDisplayPanelReportComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SchematicStatusDisplayPanelReportComplexTypeChoiceDescriptor() {
        super();
        // Only the namespace is assigned; nsPrefix, xmlName and identity stay null, so their
        // getters return null.
        this.nsURI = "http://www.ixvodex.nl/fews";
        // The choice compositor marks the element fields registered below as alternatives rather
        // than a sequence.
        setCompositorAsChoice();
        final java.lang.Class reflectionClass = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaPanelComplexType.class, "_scadaPanel", "scadaPanel", org.exolab.castor.xml.NodeType.Element);
        // XmlFieldGetterSetterNewInstance adds the constructor reference, so Castor can create a
        // new ScadaPanelComplexType before filling it from the nested XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelReportComplexTypeChoice::getScadaPanel,SchematicStatusDisplayPanelReportComplexTypeChoice::setScadaPanel,nl.ixvodex.fews.castor.ScadaPanelComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _scadaPanel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scadaPanelId", "scadaPanelId", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because a String cannot be filled in after creation; the value is
        // handed to the setter as a whole.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchematicStatusDisplayPanelReportComplexTypeChoice::getScadaPanelId,SchematicStatusDisplayPanelReportComplexTypeChoice::setScadaPanelId
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _scadaPanelId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator;
          typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // Length 1 to 64 with whitespace preserved. An empty id fails, 64 characters pass and 65
          // fail, and leading or trailing spaces count toward the length.
          typeValidator.setMinLength(1);
          typeValidator.setMaxLength(64);
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
	 public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override
	 public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this descriptor has no base descriptor.
        return null;
    }

    @Override
	 public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
	 public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexTypeChoice.class;
    }

    @Override
	 public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
	 public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
	 public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns itself because the descriptor is also a TypeValidator, so Castor validates
        // instances with the field validators registered in the constructor.
        return this;
    }

    @Override
	 public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
