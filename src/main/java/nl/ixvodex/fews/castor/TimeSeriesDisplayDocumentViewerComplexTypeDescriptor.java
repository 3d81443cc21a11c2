/*
 * Describes to Castor how TimeSeriesDisplayDocumentViewerComplexType maps to XML, as a sequence
 * holding one repeatable, required externalImagesSource element in the fews namespace. The
 * constructor registers a single list field descriptor whose handler reads the list as an array
 * and adds parsed elements one at a time. Validation demands at least one entry.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class TimeSeriesDisplayDocumentViewerComplexTypeDescriptor.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class TimeSeriesDisplayDocumentViewerComplexTypeDescriptor extends XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	// Returned by getXMLName as the XML name of this type.
	private String xmlName = "TimeSeriesDisplayDocumentViewerComplexType";

	// Never assigned, so getIdentity returns null.
	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesDisplayDocumentViewerComplexTypeDescriptor() {
		super();
		setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;

		// -- _externalImagesSource
		desc = new XMLFieldDescriptorImpl(ExternalImagesSourceComplexType.class, "_externalImagesSourceList",
				"externalImagesSource", NodeType.Element);
		// Marshalling reads the entries through the array getter, which copies the list into a new
		// array. Unmarshalling creates each element with the ExternalImagesSourceComplexType
		// constructor and appends it with addExternalImagesSource.
		handler = new XmlListFieldHandler<TimeSeriesDisplayDocumentViewerComplexType, ExternalImagesSourceComplexType>(TimeSeriesDisplayDocumentViewerComplexType::getExternalImagesSource,
				TimeSeriesDisplayDocumentViewerComplexType::addExternalImagesSource,
				ExternalImagesSourceComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// -- validation code for: _externalImagesSource
		fieldValidator = new FieldValidator();
		// Together with setRequired, this makes an empty list fail validation. A freshly
		// constructed TimeSeriesDisplayDocumentViewerComplexType holds zero entries, so its
		// isValid returns false until one source is added.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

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
		return TimeSeriesDisplayDocumentViewerComplexType.class;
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
}
