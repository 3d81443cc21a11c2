/*
 * Describes to Castor how an ActivityComplexType maps to XML in the fews namespace, and serves
 * both marshalling and unmarshalling. The constructor builds one field descriptor per bean field.
 * Each descriptor holds the XML name and node kind, a handler built from the bean's accessor
 * method references, and a FieldValidator, and is registered with addFieldDescriptor. Two booleans
 * are attributes; everything else is an element, written in sequence order. Two of the fields are
 * containers whose own descriptors supply their child elements. The overridden getters return the
 * fixed metadata set here, and getValidator hands validation back to this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class ActivityComplexTypeDescriptor.
 */
public class ActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    
    /**
     * Never assigned, so getNameSpacePrefix returns null; only the namespace URI is fixed.
     */
    private java.lang.String nsPrefix;
    
    private java.lang.String nsURI;
    
    private java.lang.String xmlName;
    
    /**
     * Never assigned, so getIdentity returns null, which by its contract means the class has no
     * identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivityComplexTypeDescriptor() {
        super();
        // The same URI is set on each element descriptor below, so child elements live in the same
        // namespace as the type.
        nsURI = "http://www.ixvodex.nl/fews";
        // The name getXMLName reports for this type.
        xmlName = "ActivityComplexType";
        
          //-- set grouping compositor
          setCompositorAsSequence();
        // Both variables are reused for every field. Each block must create a fresh desc before
        // configuring it, because addFieldDescriptor keeps the reference it is given.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _logStartedAsDebug
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logStartedAsDebug", "logStartedAsDebug", org.exolab.castor.xml.NodeType.Attribute);
        // The bean stores this attribute as a primitive boolean that starts as false, so the value
        // alone cannot show whether it was ever given. Passing the has and delete methods lets the
        // handler read and clear the separate _has_ flag alongside the value.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getLogStartedAsDebug,
                ActivityComplexType::hasLogStartedAsDebug, ActivityComplexType::setLogStartedAsDebug,
                ActivityComplexType::deleteLogStartedAsDebug));
        // The validator is attached after registration. This still takes effect because desc is
        // the same object that was registered.
        addFieldDescriptor(desc);
        
        //-- validation code for: _logStartedAsDebug
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Checks that the attribute's text is a valid boolean before it reaches
            // setLogStartedAsDebug.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _logFinishedAsDebug
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logFinishedAsDebug", "logFinishedAsDebug", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getLogFinishedAsDebug,
                ActivityComplexType::hasLogFinishedAsDebug, ActivityComplexType::setLogFinishedAsDebug,
                ActivityComplexType::deleteLogFinishedAsDebug));
        addFieldDescriptor(desc);
        
        //-- validation code for: _logFinishedAsDebug
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- initialize element descriptors
        
        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a new PropertiesComplexType
        // when the child element needs an object and the getter returns null.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getProperties,
                ActivityComplexType::setProperties, PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one properties element maps to the single field, so no list handling is set up.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _properties
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator has no minimum occurrence, so the element is optional and a null field
        // passes validation.
        desc.setValidator(fieldValidator);
        
        //-- _enabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnabledComplexType.class, "_enabled", "enabled", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getEnabled,
                ActivityComplexType::setEnabled, EnabledComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _enabled
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        
        //-- _runIndependent
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_runIndependent", "runIndependent", org.exolab.castor.xml.NodeType.Element);
        // Unlike the two debug flags, this boolean is an element. It still uses the
        // optional-primitive handler, so its has flag tracks whether a value was set.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getRunIndependent,
                ActivityComplexType::hasRunIndependent, ActivityComplexType::setRunIndependent,
                ActivityComplexType::deleteRunIndependent));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _runIndependent
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _downloadMissingDataFromArchive
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_downloadMissingDataFromArchive", "downloadMissingDataFromArchive", org.exolab.castor.xml.NodeType.Element);
        // The same has and delete pairing as runIndependent: the element is optional and the
        // bean's primitive value defaults to false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getDownloadMissingDataFromArchive,
                ActivityComplexType::hasDownloadMissingDataFromArchive,
                ActivityComplexType::setDownloadMissingDataFromArchive,
                ActivityComplexType::deleteDownloadMissingDataFromArchive));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _downloadMissingDataFromArchive
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        //-- _activityComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexTypeChoice.class, "_activityComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getActivityComplexTypeChoice,
                ActivityComplexType::setActivityComplexTypeChoice, ActivityComplexTypeChoice::new));
        // As a container, this field contributes no element of its own.
        // ActivityComplexTypeChoiceDescriptor, set next, describes the elements that appear
        // directly inside the activity.
        desc.setContainer(true);
        desc.setClassDescriptor(new ActivityComplexTypeChoiceDescriptor());
        // Marks the choice as mandatory. Together with setMinOccurs(1) below, validate rejects an
        // activity whose choice is null, so isValid returns false until
        // setActivityComplexTypeChoice is called.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _activityComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
        //-- _fallbackActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexType.class, "_fallbackActivity", "fallbackActivity", org.exolab.castor.xml.NodeType.Element);
        // The fallback is itself an ActivityComplexType, so nesting is recursive. Each level is
        // described by this same descriptor, and its own fallback may nest again.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getFallbackActivity,
                ActivityComplexType::setFallbackActivity, ActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fallbackActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        
        //-- _ensemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnsembleComplexType.class, "_ensemble", "ensemble", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getEnsemble,
                ActivityComplexType::setEnsemble, EnsembleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _ensemble
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        
        //-- _activityComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexTypeSequence.class, "_activityComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getActivityComplexTypeSequence,
                ActivityComplexType::setActivityComplexTypeSequence, ActivityComplexTypeSequence::new));
        desc.setContainer(true);
        // Unlike the choice container, this one is not marked required and its validator has no
        // minimum, so the sequence may be absent.
        desc.setClassDescriptor(new ActivityComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _activityComplexTypeSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        
        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so the handler replaces the value through setDescription instead
        // of changing it in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ActivityComplexType::getDescription,
                ActivityComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _description
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Keeps spaces and line breaks in the description text exactly as written, rather than
            // collapsing them.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means this descriptor sets no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null because the type extends no other described class; the field descriptors built
        // above are the full set.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to ActivityComplexType, the class Castor creates and fills when
        // unmarshalling.
        return nl.ixvodex.fews.castor.ActivityComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns the descriptor itself, so validating an ActivityComplexType runs the field
        // validators registered in the constructor, including the required check on the choice.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName() {
        // Returns the name assigned in the constructor, "ActivityComplexType".
        return xmlName;
    }

}
