/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how a
 * GeoMapComplexTypeChoice2Item maps to elements in the fews namespace. The constructor registers
 * one element field descriptor for each of the three connection fields and marks them as a choice.
 * Each descriptor gets a handler built from the item's getter, its setter and a constructor for a
 * fresh child object. The remaining methods report fixed metadata; nsPrefix, xmlName and identity
 * are never assigned here, so their getters return null.
 */
package nl.ixvodex.fews.castor;

      /**
       * Class GeoMapComplexTypeChoice2ItemDescriptor.
       */
      public class GeoMapComplexTypeChoice2ItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


            //--------------------/
           //- Class Variables -/
          //--------------------/

           private java.lang.String nsPrefix;
           private java.lang.String nsURI;
           private java.lang.String xmlName;
           private org.exolab.castor.xml.XMLFieldDescriptor identity;
          
        
          //----------------/
         //- Constructors -/
        //----------------/

        public GeoMapComplexTypeChoice2ItemDescriptor() {
            super();
            nsURI = "http://www.ixvodex.nl/fews";
            // A choice compositor makes validation treat wfsConnection, wmsConnection and
            // arcSdeConnection as alternatives within one item.
            setCompositorAsChoice();
            // These three locals are reassigned for each field below, so every setHandler and
            // setValidator call must follow its own new XMLFieldDescriptorImpl.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
            org.exolab.castor.mapping.FieldHandler             handler        = null;
            org.exolab.castor.xml.FieldValidator               fieldValidator = null;
            //-- initialize element descriptors
            
            //-- _wfsConnection
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WfsConnectionComplexType.class, "_wfsConnection", "wfsConnection", org.exolab.castor.xml.NodeType.Element);
            // Method references replace reflection; the third argument supplies a new
            // WfsConnectionComplexType when unmarshalling needs an empty child to fill.
            handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeoMapComplexTypeChoice2Item::getWfsConnection,GeoMapComplexTypeChoice2Item::setWfsConnection,nl.ixvodex.fews.castor.WfsConnectionComplexType::new);
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Single-valued, so one wfsConnection element maps to the one field rather than to a
            // list.
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
            
            //-- validation code for: _wfsConnection
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // A plain FieldValidator with no occurrence limits set here.
            desc.setValidator(fieldValidator);
            //-- _wmsConnection
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WfsConnectionComplexType.class, "_wmsConnection", "wmsConnection", org.exolab.castor.xml.NodeType.Element);
            // wmsConnection is also typed as WfsConnectionComplexType, matching the item's field
            // and accessors, so both elements build the same Java class.
            handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeoMapComplexTypeChoice2Item::getWmsConnection,GeoMapComplexTypeChoice2Item::setWmsConnection,nl.ixvodex.fews.castor.WfsConnectionComplexType::new);
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
            
            //-- validation code for: _wmsConnection
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            desc.setValidator(fieldValidator);
            //-- _arcSdeConnection
            desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArcSdeConnectionComplexType.class, "_arcSdeConnection", "arcSdeConnection", org.exolab.castor.xml.NodeType.Element);
            // Same pattern as above, but the new-instance factory builds an
            // ArcSdeConnectionComplexType.
            handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeoMapComplexTypeChoice2Item::getArcSdeConnection,GeoMapComplexTypeChoice2Item::setArcSdeConnection,nl.ixvodex.fews.castor.ArcSdeConnectionComplexType::new);
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);
            
            //-- validation code for: _arcSdeConnection
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            desc.setValidator(fieldValidator);
        } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2ItemDescriptor()

      public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
          return identity;
      }
      
      public java.lang.Class getJavaClass() {
          return nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item.class;
      } //-- java.lang.Class getJavaClass() 
    
      public java.lang.String getNameSpacePrefix() {
          return nsPrefix;
      } //-- java.lang.String getNameSpacePrefix() 
    
      public java.lang.String getNameSpaceURI() {
          return nsURI;
      } //-- java.lang.String getNameSpaceURI() 
    
      public org.exolab.castor.xml.TypeValidator getValidator() {
          // The descriptor serves as its own type validator, using the field validators attached
          // in the constructor.
          return this;
      } //-- org.exolab.castor.xml.TypeValidator getValidator() 
    
      public java.lang.String getXMLName() {
          return xmlName;
      } //-- java.lang.String getXMLName() 
    
      public org.exolab.castor.mapping.AccessMode getAccessMode() {
            // Null means no access mode is set for this class.
            return null;
        }
    
        public org.exolab.castor.mapping.ClassDescriptor getExtends() {
            // Null means the item has no parent class descriptor, so only the three fields above
            // are described.
            return null;
        }

  }
