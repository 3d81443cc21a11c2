/*
 * Tells Castor how SystemMonitorImportStatusComplexType maps to XML, as a sequence of five
 * elements in the fews namespace. The constructor builds one field descriptor per element, binds
 * it to the bound class through a handler made from method references to its accessors, and
 * attaches a FieldValidator that enforces occurrence counts and, for text elements, whitespace
 * handling. The getters then report the class, namespace and XML name from the fields set in that
 * constructor. Element order follows the order in which addFieldDescriptor is called.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class SystemMonitorImportStatusComplexTypeDescriptor.
 * 
 */
public class SystemMonitorImportStatusComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Set once in the constructor; getNameSpaceURI returns it for marshaling and unmarshaling.
     */
    private java.lang.String nsURI;
    /**
     * Set once in the constructor to the complex type's name; getXMLName returns it.
     */
    private java.lang.String xmlName;
    /**
     * Not assigned in the constructor, so getIdentity yields whatever it holds, null unless set
     * elsewhere.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

   public SystemMonitorImportStatusComplexTypeDescriptor() {
      super();
      nsURI = "http://www.ixvodex.nl/fews";
      xmlName = "SystemMonitorImportStatusComplexType";
      // A sequence compositor means the child elements are expected in registration order:
      // description, tabName, tabMnemonic, defaultTimeThreshold, then extraTimeThreshold.
      setCompositorAsSequence();
      org.exolab.castor.xml.XMLFieldDescriptor  temp         = null;
      org.exolab.castor.xml.FieldValidator      fieldValidatorloc     = null;
      org.exolab.castor.mapping.FieldHandler    handler = null;
      org.exolab.castor.xml.validators.StringValidator       typeValidator  = null;


        org.exolab.castor.xml.util.XMLFieldDescriptorImpl descriptionDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // Marks the string value as immutable, so Castor replaces it as a whole through the setter
        // instead of changing it in place.
        descriptionDesc.setImmutable(true);
        handler = new XmlFieldGetterSetter(SystemMonitorImportStatusComplexType::getDescription,
                SystemMonitorImportStatusComplexType::setDescription);
        descriptionDesc.setHandler(handler);
        descriptionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptionDesc.setMultivalued(false);
        addFieldDescriptor(descriptionDesc);

        // Without a minOccurs call the validator keeps its default, so description may be left
        // out, unlike tabName below.
        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        {
        org.exolab.castor.xml.validators.StringValidator temp2 = new org.exolab.castor.xml.validators.StringValidator();
        // The XML Schema whiteSpace facet "preserve" keeps the text exactly as written, with no
        // replacing or collapsing of spaces, tabs or newlines.
        temp2.setWhiteSpace("preserve");
        fieldValidatorloc.setValidator(temp2);
        }
        descriptionDesc.setValidator(fieldValidatorloc);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl tabNameDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabName", "tabName", org.exolab.castor.xml.NodeType.Element);
        tabNameDesc.setImmutable(true);
        handler = new XmlFieldGetterSetter(SystemMonitorImportStatusComplexType::getTabName,
                SystemMonitorImportStatusComplexType::setTabName);
        tabNameDesc.setHandler(handler);
        tabNameDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, makes validation fail when tabName is absent.
        tabNameDesc.setRequired(true);
        tabNameDesc.setMultivalued(false);
        addFieldDescriptor(tabNameDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        fieldValidatorloc.setMinOccurs(1);
        {
        org.exolab.castor.xml.validators.StringValidator temp2 = new org.exolab.castor.xml.validators.StringValidator();
        temp2.setWhiteSpace("preserve");
        fieldValidatorloc.setValidator(temp2);
        }
        tabNameDesc.setValidator(fieldValidatorloc);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl tabMnemonicDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabMnemonic", "tabMnemonic", org.exolab.castor.xml.NodeType.Element);
        tabMnemonicDesc.setImmutable(true);
        handler = new XmlFieldGetterSetter(SystemMonitorImportStatusComplexType::getTabMnemonic,
                SystemMonitorImportStatusComplexType::setTabMnemonic);
        tabMnemonicDesc.setHandler(handler);
        tabMnemonicDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        tabMnemonicDesc.setMultivalued(false);
        addFieldDescriptor(tabMnemonicDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        {
        org.exolab.castor.xml.validators.StringValidator temp2 = new org.exolab.castor.xml.validators.StringValidator();
        temp2.setWhiteSpace("preserve");
        fieldValidatorloc.setValidator(temp2);
        }
        tabMnemonicDesc.setValidator(fieldValidatorloc);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl defaultTimeThresholdDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DefaultTimeThresholdComplexType.class, "_defaultTimeThreshold", "defaultTimeThreshold", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler receives the DefaultTimeThresholdComplexType
        // constructor, giving it a way to create the nested object when the element is read.
        handler = new XmlFieldGetterSetterNewInstance(SystemMonitorImportStatusComplexType::getDefaultTimeThreshold,
                SystemMonitorImportStatusComplexType::setDefaultTimeThreshold, DefaultTimeThresholdComplexType::new);
        defaultTimeThresholdDesc.setHandler(handler);
        defaultTimeThresholdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1, so exactly one defaultTimeThreshold must be present; it is
        // not multivalued.
        defaultTimeThresholdDesc.setRequired(true);
        defaultTimeThresholdDesc.setMultivalued(false);
        addFieldDescriptor(defaultTimeThresholdDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        fieldValidatorloc.setMinOccurs(1);
        defaultTimeThresholdDesc.setValidator(fieldValidatorloc);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl extraTimeThresholdDesc =
        new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType.class, "_extraTimeThresholdList", "extraTimeThreshold", org.exolab.castor.xml.NodeType.Element);
        // A list handler: the getter exposes the whole list, while each parsed element goes
        // through addExtraTimeThreshold, with a new instance from the constructor reference. Three
        // extraTimeThreshold elements give three add calls.
        handler = new XmlListFieldHandler<SystemMonitorImportStatusComplexType, nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType>(SystemMonitorImportStatusComplexType::getExtraTimeThreshold,
                SystemMonitorImportStatusComplexType::addExtraTimeThreshold, ExtraTimeThresholdComplexType::new);
        extraTimeThresholdDesc.setHandler(handler);
        extraTimeThresholdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        extraTimeThresholdDesc.setMultivalued(true);
        addFieldDescriptor(extraTimeThresholdDesc);

        fieldValidatorloc = new org.exolab.castor.xml.FieldValidator();  
        // minOccurs 0 with multivalued true lets the element appear zero or more times, so an
        // empty list is valid.
        fieldValidatorloc.setMinOccurs(0);
        extraTimeThresholdDesc.setValidator(fieldValidatorloc);
        
   }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null sets no specific access mode for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends XMLizable this XMLizable extends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means the type has no parent descriptor, so only the fields added in the
        // constructor describe it.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // The class Castor instantiates and fills when unmarshaling this element, and whose
        // accessors the handlers call.
        return nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never set in the constructor, so no prefix is supplied here.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validating an instance runs the
        // FieldValidators attached to each field above.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the name set in the constructor, "SystemMonitorImportStatusComplexType".
        return xmlName;
    }

}
