/*
 * Describes to Castor how a FssGroupAzureComplexType object maps to and from XML in the fews
 * namespace. The constructor registers seven child elements in a fixed order. Each element gets a
 * handler that reads and writes the Java property through method references, and a validator that
 * checks the value. Four string elements are required and must be non-empty, two strings are
 * optional, and one optional primitive boolean is handled through has and delete methods. The
 * remaining methods supply the class-level metadata Castor asks for, and getValidator returns this
 * descriptor so its field rules check whole instances.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class FssGroupAzureComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Never assigned here, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	/**
	 * The same URI is set on every child element below, so the type and all its children share one
	 * namespace.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "FssGroupAzureComplexType";
	private XMLFieldDescriptor identity;

	public FssGroupAzureComplexTypeDescriptor() {
		super();

		// A sequence compositor makes the order of the addFieldDescriptor calls below the order in
		// which the child elements must appear: fssGroup, tenantId, subscriptionId, resourceGroup,
		// clientId, clientSecret, autoDeallocateFssVMs. Reordering these blocks changes the XML
		// that is expected and produced.
		this.setCompositorAsSequence();
		FieldValidator fieldValidator = null;
		TypeValidator typeValidator = null;

		// Binds the Java field _fssGroup to the element fssGroup. The same steps repeat for every
		// field: descriptor, handler, namespace, cardinality, add, then validator.
		XMLFieldDescriptorImpl fieldDescriptorfssGroup = new XMLFieldDescriptorImpl(
				String.class,
				"_fssGroup",
				"fssGroup",
				NodeType.Element);
		// An immutable String value is replaced through the setter rather than updated in place.
		fieldDescriptorfssGroup.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptorfssGroupHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getFssGroup,
				FssGroupAzureComplexType::setFssGroup);
		fieldDescriptorfssGroup.setHandler(fieldDescriptorfssGroupHandler);
		fieldDescriptorfssGroup.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		// Together with minOccurs 1 below, this makes a missing fssGroup element fail validation.
		fieldDescriptorfssGroup.setRequired(true);
		fieldDescriptorfssGroup.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorfssGroup);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator2 = new StringValidator();
			// With whitespace preserved, the length counts every character as written. An empty
			// element fails, but a single space passes, because it is one character long.
			typeValidator2.setMinLength(1);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorfssGroup.setValidator(fieldValidator);

		// tenantId, and after it subscriptionId and resourceGroup, repeat the fssGroup rules
		// exactly: required, minOccurs 1, minimum length 1, whitespace preserved.
		XMLFieldDescriptorImpl fieldDescriptortenantId = new XMLFieldDescriptorImpl(
				String.class,
				"_tenantId",
				"tenantId",
				NodeType.Element);
		fieldDescriptortenantId.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptortenantIdHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getTenantId,
				FssGroupAzureComplexType::setTenantId);
		fieldDescriptortenantId.setHandler(fieldDescriptortenantIdHandler);
		fieldDescriptortenantId.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptortenantId.setRequired(true);
		fieldDescriptortenantId.setMultivalued(false);
		addFieldDescriptor(fieldDescriptortenantId);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator2 = new StringValidator();
			typeValidator2.setMinLength(1);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptortenantId.setValidator(fieldValidator);

		XMLFieldDescriptorImpl fieldDescriptorsubscriptionId = new XMLFieldDescriptorImpl(
				String.class,
				"_subscriptionId",
				"subscriptionId",
				NodeType.Element);
		fieldDescriptorsubscriptionId.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptorsubscriptionIdHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getSubscriptionId,
				FssGroupAzureComplexType::setSubscriptionId);
		fieldDescriptorsubscriptionId.setHandler(fieldDescriptorsubscriptionIdHandler);
		fieldDescriptorsubscriptionId.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptorsubscriptionId.setRequired(true);
		fieldDescriptorsubscriptionId.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorsubscriptionId);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator2 = new StringValidator();
			typeValidator2.setMinLength(1);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorsubscriptionId.setValidator(fieldValidator);

		XMLFieldDescriptorImpl fieldDescriptorresourceGroup = new XMLFieldDescriptorImpl(
				String.class,
				"_resourceGroup",
				"resourceGroup",
				NodeType.Element);
		fieldDescriptorresourceGroup.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptorresourceGroupHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getResourceGroup,
				FssGroupAzureComplexType::setResourceGroup);
		fieldDescriptorresourceGroup.setHandler(fieldDescriptorresourceGroupHandler);
		fieldDescriptorresourceGroup.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptorresourceGroup.setRequired(true);
		fieldDescriptorresourceGroup.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorresourceGroup);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
			StringValidator typeValidator2 = new StringValidator();
			typeValidator2.setMinLength(1);
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorresourceGroup.setValidator(fieldValidator);

		// clientId, like clientSecret below, is optional. Neither setRequired nor minOccurs is
		// called and no minimum length is set, so an absent element or an empty string is
		// accepted.
		XMLFieldDescriptorImpl fieldDescriptorclientId = new XMLFieldDescriptorImpl(
				String.class,
				"_clientId",
				"clientId",
				NodeType.Element);
		fieldDescriptorclientId.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptorclientIdHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getClientId,
				FssGroupAzureComplexType::setClientId);
		fieldDescriptorclientId.setHandler(fieldDescriptorclientIdHandler);
		fieldDescriptorclientId.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptorclientId.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorclientId);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator2 = new StringValidator();
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorclientId.setValidator(fieldValidator);

		XMLFieldDescriptorImpl fieldDescriptorclientSecret = new XMLFieldDescriptorImpl(
				String.class,
				"_clientSecret",
				"clientSecret",
				NodeType.Element);
		fieldDescriptorclientSecret.setImmutable(true);
		XmlFieldGetterSetter fieldDescriptorclientSecretHandler = new XmlFieldGetterSetter(
				FssGroupAzureComplexType::getClientSecret,
				FssGroupAzureComplexType::setClientSecret);
		fieldDescriptorclientSecret.setHandler(fieldDescriptorclientSecretHandler);
		fieldDescriptorclientSecret.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptorclientSecret.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorclientSecret);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator2 = new StringValidator();
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorclientSecret.setValidator(fieldValidator);

		// Boolean.TYPE is the primitive boolean, which cannot hold null, so whether the element
		// was given has to be tracked apart from its value.
		XMLFieldDescriptorImpl fieldDescriptorautoDeallocateFssVMs = new XMLFieldDescriptorImpl(
				Boolean.TYPE,
				"_autoDeallocateFssVMs",
				"autoDeallocateFssVMs",
				NodeType.Element);
		// Unlike the string handlers, this one also receives the has and delete methods, so an
		// unset value can be told apart from an explicit false.
		XmlOptionalPrimitiveFieldGetterSetter fieldDescriptorautoDeallocateFssVMsHandler = new XmlOptionalPrimitiveFieldGetterSetter(
				FssGroupAzureComplexType::getAutoDeallocateFssVMs,
				FssGroupAzureComplexType::hasAutoDeallocateFssVMs,
				FssGroupAzureComplexType::setAutoDeallocateFssVMs,
				FssGroupAzureComplexType::deleteAutoDeallocateFssVMs);
		fieldDescriptorautoDeallocateFssVMs.setHandler(fieldDescriptorautoDeallocateFssVMsHandler);
		fieldDescriptorautoDeallocateFssVMs.setNameSpaceURI ("http://www.ixvodex.nl/fews");
		fieldDescriptorautoDeallocateFssVMs.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorautoDeallocateFssVMs);

		fieldValidator = new FieldValidator();
		{ // -- local scope
			// The BooleanValidator has no extra settings; it only checks that the content is a
			// boolean.
			BooleanValidator typeValidator2 = new BooleanValidator();
			fieldValidator.setValidator(typeValidator2);
		}
		fieldDescriptorautoDeallocateFssVMs.setValidator(fieldValidator);
	}

	/**
	 * No access mode is declared, so this returns null.
	 */
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null: this type is not described as extending another described class, so no
	 * inherited fields are merged.
	 */
	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return this.identity;
	}

	/**
	 * Binds this descriptor to FssGroupAzureComplexType, the class whose getters and setters the
	 * handlers above call.
	 */
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.FssGroupAzureComplexType.class
			;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Returning this makes the descriptor its own type validator, so validating an instance runs
	 * each field validator registered in the constructor.
	 */
	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
