package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class SubPlotClusteredBarsComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class SubPlotClusteredBarsComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own type validator.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}

	/**
	 * Constructor SubPlotClusteredBarsComplexTypeDescriptor.
	 */
	public SubPlotClusteredBarsComplexTypeDescriptor() {
		super();
		// The class uses this namespace, and each element field sets the same URI. The axis
		// attribute sets none.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "SubPlotClusteredBarsComplexType";
		XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		//-- set grouping compositor
		setCompositorAsChoice();
		//-- initialize attribute descriptors

		//-- _axis
		desc = new XMLFieldDescriptorImpl(ChartAxisEnumStringType.class, "_axis", "axis", org.exolab.castor.xml.NodeType.Attribute);
		// Axis is read and written as an XML attribute. EnumFieldHandler converts between its text
		// and ChartAxisEnumStringType through the getter and setter.
		desc.setHandler(new EnumFieldHandler(ChartAxisEnumStringType.class,
				new XmlFieldGetterSetter(SubPlotClusteredBarsComplexType::getAxis, SubPlotClusteredBarsComplexType::setAxis)));
		desc.setImmutable(true);
		addFieldDescriptor(desc);

		//-- validation code for: _axis
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// This validator sets no minimum count or type rule, so leaving axis unset does not fail
		// validation.
		desc.setValidator(fieldValidator);
		//-- _viewPermission
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(SubPlotClusteredBarsComplexType::getViewPermission, SubPlotClusteredBarsComplexType::setViewPermission));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _viewPermission
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Preserve keeps the text of viewPermission exactly as written, spaces included.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _barList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType.class, "_barList", "bar", org.exolab.castor.xml.NodeType.Element);
		// The getter supplies the whole array for marshalling, addBar appends each parsed element,
		// and the constructor creates a fresh bar for each element read.
		desc.setHandler(new XmlListFieldHandler<SubPlotClusteredBarsComplexType, nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType>(SubPlotClusteredBarsComplexType::getBar, SubPlotClusteredBarsComplexType::addBar,
				nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _barList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least two bars are required. With only one, validate throws and isValid returns
		// false.
		fieldValidator.setMinOccurs(2);
		desc.setValidator(fieldValidator);
		//-- _timeSeriesSetList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
		// Each timeSeriesSet element read is appended in document order through addTimeSeriesSet.
		desc.setHandler(new XmlListFieldHandler<SubPlotClusteredBarsComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(SubPlotClusteredBarsComplexType::getTimeSeriesSet, SubPlotClusteredBarsComplexType::addTimeSeriesSet,
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _timeSeriesSetList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one time series set is required. An empty list fails validation.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

}
