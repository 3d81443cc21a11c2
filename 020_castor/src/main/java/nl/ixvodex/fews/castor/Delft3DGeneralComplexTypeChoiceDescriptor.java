package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Descriptor for the choice between geoDatum and gridDefinition.
 */
public class Delft3DGeneralComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	/**
	 * Never assigned, so getXMLName returns null and the choice has no element name of its own.
	 */
	private String xmlName;
	private XMLFieldDescriptor identity;

	public Delft3DGeneralComplexTypeChoiceDescriptor() {
		// Choice compositor: an instance should hold at most one of the fields below.
		setCompositorAsChoice();
		final Class attrTypeList = null;
		final Class attrTypeMapEntry = null;
		final Class attrType = null;
		final XMLFieldDescriptorImpl _geoDatumDesc = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
		_geoDatumDesc.setImmutable(true);
		_geoDatumDesc.setHandler(new XmlFieldGetterSetter(Delft3DGeneralComplexTypeChoice::getGeoDatum, Delft3DGeneralComplexTypeChoice::setGeoDatum));
		_geoDatumDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Neither field is marked required or given a minOccurs, so a null geoDatum or
		// gridDefinition is not rejected by these field checks.
		_geoDatumDesc.setMultivalued(false);
		addFieldDescriptor(_geoDatumDesc);
		final FieldValidator _geoDatumFV = new FieldValidator();
		{
			final StringValidator _geoDatumValidator = new StringValidator();
			// Only whitespace handling is set, with no length bound, so an empty geoDatum passes.
			_geoDatumValidator.setWhiteSpace("preserve");
			_geoDatumFV.setValidator(_geoDatumValidator);
		}
		_geoDatumDesc.setValidator(_geoDatumFV);
		final XMLFieldDescriptorImpl _gridDefinitionDesc = new XMLFieldDescriptorImpl(GridDefinitionComplexType.class, "_gridDefinition", "gridDefinition", NodeType.Element);
		// A new GridDefinitionComplexType is built through its constructor when the element is
		// read.
		_gridDefinitionDesc.setHandler(new XmlFieldGetterSetterNewInstance(Delft3DGeneralComplexTypeChoice::getGridDefinition, Delft3DGeneralComplexTypeChoice::setGridDefinition, GridDefinitionComplexType::new));
		_gridDefinitionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_gridDefinitionDesc.setMultivalued(false);
		addFieldDescriptor(_gridDefinitionDesc);
		final FieldValidator _gridDefinitionFV = new FieldValidator();
		// This validator adds no occurrence bounds for gridDefinition.
		_gridDefinitionDesc.setValidator(_gridDefinitionFV);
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
		return nl.ixvodex.fews.castor.Delft3DGeneralComplexTypeChoice.class;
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
