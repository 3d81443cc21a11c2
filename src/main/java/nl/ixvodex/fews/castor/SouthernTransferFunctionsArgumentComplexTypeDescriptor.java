/*
 * Tells Castor how to map SouthernTransferFunctionsArgumentComplexType to and from XML. The
 * constructor builds one field descriptor per child element and registers it. Castor then reads
 * and writes each element through the getter and setter method references given to that
 * descriptor's handler. Eight of the ten elements are plain strings; the two data type elements go
 * through an enum handler. The overriding methods report the Java class, XML name and namespace,
 * and return null for superclass, identity, access mode and prefix.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.SouthernTransferFunctionsTimeSeriesType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for SouthernTransferFunctionsArgumentComplexType: the parameter, location and data type ids of the STF input and output series. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class SouthernTransferFunctionsArgumentComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Descriptors are kept in the order they are added, which is the order the elements are
	 * written when marshalling, so moving a block changes the element order in the XML that is
	 * produced.
	 */
	public SouthernTransferFunctionsArgumentComplexTypeDescriptor() {
		super();
		// One variable is reused for every descriptor, and each block configures it completely
		// before addFieldDescriptor takes it. A new block must therefore start with new rather
		// than adjust the previous descriptor.
		XMLFieldDescriptorImpl desc;

		// The third argument is the XML element name and must match the schema exactly. How the
		// value is read and written is decided by the handler set next, not by the Java field name
		// in the second argument.
		desc = new XMLFieldDescriptorImpl(String.class, "_inputForecastParameterId1", "inputForecastParameterId1", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getInputForecastParameterId1, SouthernTransferFunctionsArgumentComplexType::setInputForecastParameterId1));
		desc.setImmutable(true);
		// Each element gets the same namespace URI that getNameSpaceURI returns, so elements in
		// the document are expected to carry that namespace.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued, so the setter receives one String and the getter returns one value.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_inputHistoricParameterId1", "inputHistoricParameterId1", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getInputHistoricParameterId1, SouthernTransferFunctionsArgumentComplexType::setInputHistoricParameterId1));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputLocationId1", "outputLocationId1", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputLocationId1, SouthernTransferFunctionsArgumentComplexType::setOutputLocationId1));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputHistoricParameterId1", "outputHistoricParameterId1", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputHistoricParameterId1, SouthernTransferFunctionsArgumentComplexType::setOutputHistoricParameterId1));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputForecastParameterId1", "outputForecastParameterId1", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputForecastParameterId1, SouthernTransferFunctionsArgumentComplexType::setOutputForecastParameterId1));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// The descriptor's type is the enum class rather than String, which is why the handler
		// below wraps the getter and setter in an enum conversion.
		desc = new XMLFieldDescriptorImpl(SouthernTransferFunctionsTimeSeriesType.class, "_outputDataType1", "outputDataType1", NodeType.Element);
		// The text becomes a SouthernTransferFunctionsTimeSeriesType through its valueOf.
		desc.setHandler(new EnumFieldHandler(SouthernTransferFunctionsTimeSeriesType.class, new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputDataType1, SouthernTransferFunctionsArgumentComplexType::setOutputDataType1)));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// The second output series repeats the first output group's layout (location, historic
		// parameter, forecast parameter, data type) with suffix 2. It has no input elements of its
		// own.
		desc = new XMLFieldDescriptorImpl(String.class, "_outputLocationId2", "outputLocationId2", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputLocationId2, SouthernTransferFunctionsArgumentComplexType::setOutputLocationId2));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputHistoricParameterId2", "outputHistoricParameterId2", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputHistoricParameterId2, SouthernTransferFunctionsArgumentComplexType::setOutputHistoricParameterId2));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_outputForecastParameterId2", "outputForecastParameterId2", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputForecastParameterId2, SouthernTransferFunctionsArgumentComplexType::setOutputForecastParameterId2));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(SouthernTransferFunctionsTimeSeriesType.class, "_outputDataType2", "outputDataType2", NodeType.Element);
		// The text becomes a SouthernTransferFunctionsTimeSeriesType through its valueOf.
		desc.setHandler(new EnumFieldHandler(SouthernTransferFunctionsTimeSeriesType.class, new XmlFieldGetterSetter(SouthernTransferFunctionsArgumentComplexType::getOutputDataType2, SouthernTransferFunctionsArgumentComplexType::setOutputDataType2)));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	/**
	 * Null: no access mode is declared for this class.
	 */
	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Null means there is no superclass descriptor, so the ten elements registered in the
	 * constructor make up the whole content.
	 */
	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * No identity field, so none of the ten elements serves as an id.
	 */
	@Override
	public FieldDescriptor getIdentity() {
		return null;
	}

	@Override
	public Class getJavaClass() {
		return SouthernTransferFunctionsArgumentComplexType.class;
	}

	/**
	 * No fixed prefix is declared; the namespace URI alone qualifies the element names.
	 */
	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	/**
	 * Returned as a literal rather than kept in a field. It has to stay equal to the URI set on
	 * every element descriptor in the constructor.
	 */
	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews";
	}

	@Override
	public String getXMLName() {
		return "SouthernTransferFunctionsArgumentComplexType";
	}
}
