/*
 * Describes to Castor how RateofRiseFallDifferentComplexType maps to XML in the fews namespace.
 * The constructor registers two required elements, rateOfRise then rateOfFall, each a
 * RateOfChangeValidationLimitComplexType reached through the type's getter and setter. The
 * descriptor returns itself as validator, so these occurrence checks run whenever an instance is
 * validated.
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
public class RateofRiseFallDifferentComplexTypeDescriptor extends XMLClassDescriptorImpl {
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * nsPrefix and identity are never assigned, so the prefix and identity getters return null.
	 */
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "RateofRiseFallDifferentComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Null means no base type is described.
	 */
	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}

	public RateofRiseFallDifferentComplexTypeDescriptor() {
		super();
		// Sequence compositor: rateOfRise must come before rateOfFall, following the order of the
		// addFieldDescriptor calls.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;

		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType.class, "_rateOfRise", "rateOfRise", NodeType.Element);
		// The constructor reference lets the handler create a new limit object for an element
		// being read.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateofRiseFallDifferentComplexType::getRateOfRise,
				RateofRiseFallDifferentComplexType::setRateOfRise, RateOfChangeValidationLimitComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Both limits are required with minOccurs 1, so an instance missing either one fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//validation code
		fieldValidator = new FieldValidator();
		{ //initialize FieldValidator
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);

		// Same element type as rateOfRise, differing only in field and element name. Swapping the
		// handler references would swap the two limits with no error.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType.class, "_rateOfFall", "rateOfFall", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(RateofRiseFallDifferentComplexType::getRateOfFall,
				RateofRiseFallDifferentComplexType::setRateOfFall, RateOfChangeValidationLimitComplexType::new));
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
