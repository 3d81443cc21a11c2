/*
 * Tells Castor how ThreddsCatalogueGroup maps onto XML: two required, single-valued child elements
 * in the archive namespace, thredsCatalogueURL then threddsFileServerURL, in that order. The
 * constructor builds one field descriptor per element and wires it to the getter, the setter and a
 * String constructor. It also attaches a FieldValidator that needs one occurrence. The overridden
 * getters give the bound class, XML name and namespace, and getValidator returns this so Validator
 * checks the registered fields.
 */
package nl.ixvodex.fews.castor.archive;

@SuppressWarnings("rawtypes") 
public class ThreddsCatalogueGroupDescriptor 
extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ThreddsCatalogueGroup";


    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    @SuppressWarnings("unchecked")
    public ThreddsCatalogueGroupDescriptor( ) {
        super( );

        // A sequence compositor makes child element order significant; the order of the
        // addFieldDescriptor calls below sets that order.
        setCompositorAsSequence( );
        
        @SuppressWarnings("unused")
        Object objectRef;
        @SuppressWarnings("unused")
        Class<String> elemDef;
        @SuppressWarnings("unused")
        Class<String> fieldType;
        org.exolab.castor.xml.FieldValidator typeValidator;


        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _thredsCatalogueURLDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_thredsCatalogueURL", "thredsCatalogueURL", 
                        org.exolab.castor.xml.NodeType.Element );

        // Besides the getter and setter, the handler is given String::new as the factory for new
        // values.
        _thredsCatalogueURLDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( 
                        nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup::getThredsCatalogueURL, 
                        nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup::setThredsCatalogueURL, 
                        String::new ) );

              // Child elements carry the same namespace URI as the type itself.
              _thredsCatalogueURLDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              // Required and not multivalued, so exactly one thredsCatalogueURL element is
              // expected.
              _thredsCatalogueURLDesc.setRequired(true);
              _thredsCatalogueURLDesc.setMultivalued(false);

        addFieldDescriptor( _thredsCatalogueURLDesc );
        
        //-- validation code for: _thredsCatalogueURLDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        // Only an occurrence check is set here; with no string validator, there are no length or
        // whitespace rules for the URL text.
        typeValidator.setMinOccurs(1);
        _thredsCatalogueURLDesc.setValidator(typeValidator);


        // Same shape as the catalogue URL: a required single element, placed second in the
        // sequence.
        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _threddsFileServerURLDesc
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( 
                        java.lang.String.class, "_threddsFileServerURL", "threddsFileServerURL", 
                        org.exolab.castor.xml.NodeType.Element );

        _threddsFileServerURLDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup::getThreddsFileServerURL, 
                        nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup::setThreddsFileServerURL, 
                        String::new ) );

              _threddsFileServerURLDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              _threddsFileServerURLDesc.setRequired(true);
              _threddsFileServerURLDesc.setMultivalued(false);

        addFieldDescriptor(_threddsFileServerURLDesc);
        
        //-- validation code for: _threddsFileServerURLDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator.setMinOccurs(1);
        _threddsFileServerURLDesc.setValidator(typeValidator);
    }
    
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode and no parent descriptor, so the two fields added in the constructor are
        // the whole description.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.ThreddsCatalogueGroup.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, running the two field validators set up in
        // the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
    
}
