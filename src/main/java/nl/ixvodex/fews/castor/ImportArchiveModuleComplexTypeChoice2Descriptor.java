/*
 * Tells Castor how ImportArchiveModuleComplexTypeChoice2 maps to XML. The constructor registers
 * two element fields in the namespace below, logErrorsAsWarnings and
 * logErrorsAsWarningsToFileOnly. Each is a primitive boolean reached through method references for
 * get, has, set and delete, and each is checked by a BooleanValidator. The remaining methods
 * report the Java class, the namespace and the validator to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor class descriptor for ImportArchiveModuleComplexTypeChoice2.
 * 
 */
public class ImportArchiveModuleComplexTypeChoice2Descriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Namespace reported for the class; each field descriptor sets the same URI, so elements and
	 * class stay in one namespace.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportArchiveModuleComplexTypeChoice2Descriptor() {
		super();
		// Marks the two elements as a choice compositor, so Castor treats them as alternatives
		// within the class.
		setCompositorAsChoice();
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _logErrorsAsWarnings
		XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(
				java.lang.Boolean.TYPE, // field type
				"_logErrorsAsWarnings", // java fieldname
				"logErrorsAsWarnings", // xml name
				org.exolab.castor.xml.NodeType.Element);

		// The has and delete references let a primitive boolean count as absent until set: has
		// reads the presence flag, and delete clears only that flag.
		fieldDescriptor
				.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
						ImportArchiveModuleComplexTypeChoice2::getLogErrorsAsWarnings,
						ImportArchiveModuleComplexTypeChoice2::hasLogErrorsAsWarnings,
						ImportArchiveModuleComplexTypeChoice2::setLogErrorsAsWarnings,
						ImportArchiveModuleComplexTypeChoice2::deleteLogErrorsAsWarnings));
		fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptor.setMultivalued(false);
		// Registration order is the order in which the descriptor lists the element fields.
		addFieldDescriptor(fieldDescriptor);

		// validation for "LogErrorsAsWarnings"
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		// The validator is attached after registration; it is the same descriptor object, so
		// Castor still sees it.
		fieldDescriptor.setValidator(fieldValidator);
		// -- _logErrorsAsWarningsToFileOnly
		fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, // field
																				// type
				"_logErrorsAsWarningsToFileOnly", // java fieldname
				"logErrorsAsWarningsToFileOnly", // xml name
				org.exolab.castor.xml.NodeType.Element);

		// Same handler pattern as the first field, bound to the ToFileOnly accessors and presence
		// flag.
		fieldDescriptor
				.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
						ImportArchiveModuleComplexTypeChoice2::getLogErrorsAsWarningsToFileOnly,
						ImportArchiveModuleComplexTypeChoice2::hasLogErrorsAsWarningsToFileOnly,
						ImportArchiveModuleComplexTypeChoice2::setLogErrorsAsWarningsToFileOnly,
						ImportArchiveModuleComplexTypeChoice2::deleteLogErrorsAsWarningsToFileOnly));
		fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		fieldDescriptor.setMultivalued(false);
		addFieldDescriptor(fieldDescriptor);

		// validation for "LogErrorsAsWarningsToFileOnly"
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		fieldDescriptor.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -
	// -----------/

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public java.lang.Class getJavaClass() {
		// Ties this descriptor to the bean class, so Castor builds instances of that class when it
		// reads XML.
		return nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, so class-level validation goes through
		// the inherited implementation.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

}
