/*
 * Describes to Castor how TimeSeriesDisplayConfigComplexTypeChoice maps to XML, as a choice
 * between two elements in the fews namespace: scrollerDefaultViewPeriod, which holds a
 * RelativePeriodComplexType, and showAllScrollerData, which holds a boolean. The constructor
 * builds one field descriptor for each element. Each descriptor gets a handler made of method
 * references into the choice class and a validator, and is registered through addFieldDescriptor.
 * The overridden getters then report the mapped Java class and the namespace, and return the
 * descriptor itself as its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class TimeSeriesDisplayConfigComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class TimeSeriesDisplayConfigComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	// Never assigned, so getXMLName returns null for this choice group.
	private String xmlName;

	// Never assigned, so getIdentity returns null.
	private XMLFieldDescriptor identity;

	public TimeSeriesDisplayConfigComplexTypeChoiceDescriptor() {
		// Marks the fields registered below as alternatives of a choice rather than members of a
		// sequence, and the descriptor's validation follows this.
		setCompositorAsChoice();

		FieldValidator validator;
		XMLFieldDescriptorImpl desc;
		FieldHandler handler;

		desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_scrollerDefaultViewPeriod",
				"scrollerDefaultViewPeriod", NodeType.Element);

		// Reads and writes through the choice class's accessors, and uses the
		// RelativePeriodComplexType constructor to create the object when this element is
		// unmarshalled.
		handler = new XmlFieldGetterSetterNewInstance(TimeSeriesDisplayConfigComplexTypeChoice::getScrollerDefaultViewPeriod,
				TimeSeriesDisplayConfigComplexTypeChoice::setScrollerDefaultViewPeriod,
				RelativePeriodComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// No occurrence bounds are set on this validator, so it adds no count limits to the field.
		validator = new FieldValidator();
		desc.setValidator(validator);

		desc = new XMLFieldDescriptorImpl(boolean.class, "_showAllScrollerData", "showAllScrollerData",
				NodeType.Element);
		// The has and delete references let the handler tell an unset primitive apart from a
		// stored false, which the plain boolean getter alone cannot do.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesDisplayConfigComplexTypeChoice::getShowAllScrollerData,
				TimeSeriesDisplayConfigComplexTypeChoice::hasShowAllScrollerData,
				TimeSeriesDisplayConfigComplexTypeChoice::setShowAllScrollerData,
				TimeSeriesDisplayConfigComplexTypeChoice::deleteShowAllScrollerData);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		validator = new FieldValidator();
		{ 
			// Checks the field's value as a boolean.
			TypeValidator typeValidator = new BooleanValidator();
			validator.setValidator(typeValidator);
		}
		desc.setValidator(validator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return TimeSeriesDisplayConfigComplexTypeChoice.class;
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
	public TypeValidator getValidator() {
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
