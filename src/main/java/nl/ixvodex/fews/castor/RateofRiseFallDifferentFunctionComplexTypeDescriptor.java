/*
 * Describes to Castor how RateofRiseFallDifferentFunctionComplexType maps to XML in the fews
 * namespace. The constructor adds two required elements in sequence, rateOfRise then rateOfFall,
 * both of type RateOfChangeValidationLimitFunctionComplexType and bound through the type's getter
 * and setter references. getValidator returns the descriptor itself, so validating an instance
 * applies the minOccurs checks set up here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings("JavaDoc")
public class RateofRiseFallDifferentFunctionComplexTypeDescriptor extends XMLClassDescriptorImpl {
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Neither nsPrefix nor identity is assigned, so their getters return null.
	 */
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "RateofRiseFallDifferentFunctionComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Null means the described type extends no other type.
	 */
	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Validation of an instance goes through this descriptor's field validators.
	 */
	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}

	public RateofRiseFallDifferentFunctionComplexTypeDescriptor() {
		super();
		// Elements must appear in the order they are added: rateOfRise first, then rateOfFall.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;

		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType.class, "_rateOfRise", "rateOfRise", NodeType.Element);
		// The handler is given the function-limit constructor reference, so it can build a fresh
		// object for each element read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateofRiseFallDifferentFunctionComplexType::getRateOfRise,
				RateofRiseFallDifferentFunctionComplexType::setRateOfRise,
				RateOfChangeValidationLimitFunctionComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required plus minOccurs 1 on both fields means an instance with either limit left null
		// fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

		// Shares its type with rateOfRise; only the names and the accessor references tell the two
		// limits apart.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType.class, "_rateOfFall", "rateOfFall", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateofRiseFallDifferentFunctionComplexType::getRateOfFall,
				RateofRiseFallDifferentFunctionComplexType::setRateOfFall,
				RateOfChangeValidationLimitFunctionComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

	}

}
