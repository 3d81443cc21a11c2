/*
 * Describes SubPlotClusteredBarComplexType to Castor as two required members in a fixed sequence:
 * first the ClusteredBarElements group, then a single timeSeriesSet element in the fews namespace.
 * Each field descriptor pairs the bean's getter and setter with a factory that creates the child
 * object when unmarshalling reaches it, and a FieldValidator with minOccurs 1, so a bean missing
 * either member fails validation. The descriptor serves as its own TypeValidator and returns null
 * for base type, identity and namespace prefix.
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

public class SubPlotClusteredBarComplexTypeDescriptor extends
		XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private XMLFieldDescriptor identity;

	@SuppressWarnings({ "unused", "rawtypes" })
	public SubPlotClusteredBarComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "SubPlotClusteredBarComplexType";
		XMLFieldDescriptorImpl desc;
		FieldValidator fieldValidator;
		// With a sequence compositor, the order of the two addFieldDescriptor calls fixes the
		// element order; swapping them would change the XML Castor expects and writes.
		this.setCompositorAsSequence();
		// members
		// -- nl.ixvodex.fews.castor.ClusteredBarElements _clusteredBarElements
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.ClusteredBarElements.class,
				"_clusteredBarElements", "-error-if-this-is-used-",
				NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType::getClusteredBarElements,
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType::setClusteredBarElements,
				nl.ixvodex.fews.castor.ClusteredBarElements::new));
		// As a container, the group has no wrapper element; its members appear directly inside
		// this type and are mapped by ClusteredBarElementsDescriptor.
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClusteredBarElementsDescriptor());
		// Required together with minOccurs 1 below, so a null group fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_clusteredBarElements"(-error-if-this-is-used-)
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class,
				"_timeSeriesSet", "timeSeriesSet", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType::getTimeSeriesSet,
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType::setTimeSeriesSet,
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
		// Unlike the group, the time series set is a real element, so it carries the namespace.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_timeSeriesSet"(timeSeriesSet)
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public TypeValidator getValidator() {
		// Returns itself, so validating this type runs the two field validators registered in the
		// constructor.
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
