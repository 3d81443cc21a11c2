/*
 * Tells Castor XML how an ActivityComplexType maps to the ActivityComplexType element in the fews
 * namespace, for marshalling, unmarshalling and validation. The constructor builds one field
 * descriptor per bean field. Each descriptor pairs the Java field name with an XML name and node
 * type, gets a handler built from the bean's own accessor method references, and gets a
 * FieldValidator that is checked when the bean validates. Two booleans are attributes and the rest
 * are child elements, registered under a sequence compositor. The remaining methods return fixed
 * class-level facts that Castor reads.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
 * Class ActivityComplexTypeDescriptor.
 */
public class ActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned in this class, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	/**
	 * Not assigned here, so getIdentity reports that the class has no identity field.
	 */
	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ActivityComplexTypeDescriptor() {
		super();
		// xmlName and nsURI together name the element this descriptor matches; the child elements
		// below repeat the same namespace URI, while the two attribute descriptors set none.
		xmlName = "ActivityComplexType";
		nsURI = "http://www.ixvodex.nl/fews";
		// Child elements follow the order of the addFieldDescriptor calls below, so moving a block
		// changes the element order that is expected and written.
		setCompositorAsSequence();
		// These locals are reassigned for each field in turn, so a block must finish configuring
		// its descriptor before the next constructor call overwrites the reference.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  elemDesc;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  attrDesc;
		org.exolab.castor.xml.FieldValidator       fieldValidator;

		//-- initialize attribute descriptors

		//-- _logStartedAsDebug
		attrDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logStartedAsDebug", "logStartedAsDebug", org.exolab.castor.xml.NodeType.Attribute);
		// A primitive boolean cannot be null, so the handler also takes the has and delete
		// methods. In ActivityComplexType, set raises the has flag and delete clears it, which is
		// what separates an absent attribute from one written as false.
		attrDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getLogStartedAsDebug,
				ActivityComplexType::hasLogStartedAsDebug, ActivityComplexType::setLogStartedAsDebug,
				ActivityComplexType::deleteLogStartedAsDebug));
		addFieldDescriptor(attrDesc);
		
		//-- validation code for: _logStartedAsDebug
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			// Checks that the attribute holds a boolean value when the object is validated.
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		attrDesc.setValidator(fieldValidator);
		
		//-- _logFinishedAsDebug
		attrDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_logFinishedAsDebug", "logFinishedAsDebug", org.exolab.castor.xml.NodeType.Attribute);
		// Same pattern as logStartedAsDebug; in ActivityComplexType both log flags start at false.
		attrDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getLogFinishedAsDebug,
				ActivityComplexType::hasLogFinishedAsDebug, ActivityComplexType::setLogFinishedAsDebug,
				ActivityComplexType::deleteLogFinishedAsDebug));
		addFieldDescriptor(attrDesc);
		
		//-- validation code for: _logFinishedAsDebug
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		attrDesc.setValidator(fieldValidator);
		
		//-- initialize element descriptors

		//-- _properties
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowPropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
		// Besides the getter and setter, this handler receives a constructor reference for the
		// child type, giving it a way to make a WorkflowPropertiesComplexType.
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getProperties,
				ActivityComplexType::setProperties, WorkflowPropertiesComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Each field in this descriptor holds at most one value; none of them maps to a
		// collection.
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _properties
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// An empty FieldValidator sets no minimum, so a null properties value passes validation.
		elemDesc.setValidator(fieldValidator);
		
		//-- _enabledChoice
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnabledChoice.class, "_enabledChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getEnabledChoice,
				ActivityComplexType::setEnabledChoice, EnabledChoice::new));
		// As a container, this field has no element of its own. The fields described by
		// EnabledChoiceDescriptor sit directly among this element's children, which is why the XML
		// name above is a placeholder that must never be matched.
		elemDesc.setContainer(true);
		elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.EnabledChoiceDescriptor());
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _enabledChoice
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _runIndependent
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_runIndependent", "runIndependent", org.exolab.castor.xml.NodeType.Element);
		// runIndependent is a child element rather than an attribute like the log flags. It still
		// uses the same get/has/set/delete handler, so an omitted element leaves the has flag
		// false.
		elemDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getRunIndependent,
				ActivityComplexType::hasRunIndependent, ActivityComplexType::setRunIndependent,
				ActivityComplexType::deleteRunIndependent));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _runIndependent
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		elemDesc.setValidator(fieldValidator);
		
		//-- _downloadMissingDataFromArchive
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_downloadMissingDataFromArchive", "downloadMissingDataFromArchive", org.exolab.castor.xml.NodeType.Element);
		// Both download flags follow the runIndependent pattern. Because the handlers use method
		// references, renaming a bean method breaks compilation here instead of failing at run
		// time.
		elemDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getDownloadMissingDataFromArchive,
				ActivityComplexType::hasDownloadMissingDataFromArchive,
				ActivityComplexType::setDownloadMissingDataFromArchive,
				ActivityComplexType::deleteDownloadMissingDataFromArchive));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _downloadMissingDataFromArchive
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		elemDesc.setValidator(fieldValidator);
		
		//-- _downloadMissingStatesFromArchive
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_downloadMissingStatesFromArchive", "downloadMissingStatesFromArchive", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ActivityComplexType::getDownloadMissingStatesFromArchive,
				ActivityComplexType::hasDownloadMissingStatesFromArchive,
				ActivityComplexType::setDownloadMissingStatesFromArchive,
				ActivityComplexType::deleteDownloadMissingStatesFromArchive));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _downloadMissingStatesFromArchive
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		elemDesc.setValidator(fieldValidator);
		
		//-- _activityComplexTypeChoice
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexTypeChoice.class, "_activityComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// Another inline container; its child elements come from
		// ActivityComplexTypeChoiceDescriptor.
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getActivityComplexTypeChoice,
				ActivityComplexType::setActivityComplexTypeChoice, ActivityComplexTypeChoice::new));
		elemDesc.setContainer(true);
		elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.ActivityComplexTypeChoiceDescriptor());
		// This is the only required field. With setRequired and minOccurs 1, validate() on an
		// ActivityComplexType whose choice is null throws ValidationException, and isValid returns
		// false.
		elemDesc.setRequired(true);
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _activityComplexTypeChoice
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		elemDesc.setValidator(fieldValidator);
		
		//-- _fallbackActivity
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexType.class, "_fallbackActivity", "fallbackActivity", org.exolab.castor.xml.NodeType.Element);
		// The fallback is itself an ActivityComplexType, so this same descriptor applies again one
		// level down and fallbacks can nest. ActivityComplexType::new supplies the nested bean.
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getFallbackActivity,
				ActivityComplexType::setFallbackActivity, ActivityComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _fallbackActivity
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _ensemble
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnsembleComplexType.class, "_ensemble", "ensemble", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getEnsemble,
				ActivityComplexType::setEnsemble, EnsembleComplexType::new));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _ensemble
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _activityComplexTypeSequence
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ActivityComplexTypeSequence.class, "_activityComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		elemDesc.setHandler(new XmlFieldGetterSetterNewInstance(ActivityComplexType::getActivityComplexTypeSequence,
				ActivityComplexType::setActivityComplexTypeSequence, ActivityComplexTypeSequence::new));
		// Inline container for the loop location fields of ActivityComplexTypeSequence, placed
		// after ensemble and before description in the sequence.
		elemDesc.setContainer(true);
		elemDesc.setClassDescriptor(new nl.ixvodex.fews.castor.ActivityComplexTypeSequenceDescriptor());
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _activityComplexTypeSequence
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		elemDesc.setValidator(fieldValidator);
		
		//-- _description
		elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
		// Marks the String type as immutable, so its value is set as a whole through
		// setDescription.
		elemDesc.setImmutable(true);
		elemDesc.setHandler(new XmlFieldGetterSetter(ActivityComplexType::getDescription,
				ActivityComplexType::setDescription));
		elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		elemDesc.setMultivalued(false);
		addFieldDescriptor(elemDesc);
		
		//-- validation code for: _description
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// With whitespace set to preserve, leading, trailing and inner spaces and line breaks
			// in the description are kept exactly as written.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		elemDesc.setValidator(fieldValidator);
		
	} //-- nl.ixvodex.fews.castor.ActivityComplexTypeDescriptor()

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode(
	) {
		// Returns null: no access mode is declared for this class.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends.
	 * 
	 * @return the extends.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
	) {
		// Null means there is no parent class descriptor, so every mapped field of the bean comes
		// from this constructor.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
	) {
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass(
	) {
		// Ties this descriptor to the bean whose methods the handlers above call.
		return nl.ixvodex.fews.castor.ActivityComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix(
	) {
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI(
	) {
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator(
	) {
		// The descriptor serves as its own TypeValidator, so validation runs through the field
		// validators registered in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName(
	) {
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
