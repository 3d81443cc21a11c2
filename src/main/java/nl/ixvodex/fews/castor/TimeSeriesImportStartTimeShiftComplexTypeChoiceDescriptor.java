/*
 * Tells the Castor XML framework how the choice part of the start-time-shift import type maps to
 * XML: one of two string elements, locationSetId or locationId, each read and written through the
 * getter and setter of TimeSeriesImportStartTimeShiftComplexTypeChoice. The constructor sets the
 * choice compositor and then registers both element descriptors, so the two elements are treated
 * as alternatives rather than as a sequence. The parent type's descriptor embeds an instance of
 * this class as a container field, and no XML name of its own is assigned here.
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
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesImportStartTimeShiftComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so getXMLName returns null for this choice.
     */
    private String xmlName;

    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private XMLFieldDescriptor identityField;

    @SuppressWarnings("unchecked")
	private void setFieldDescriptor0() {
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        XMLFieldDescriptorImpl rawDescriptor = null;

        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_locationSetId", "locationSetId", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesImportStartTimeShiftComplexTypeChoice::getLocationSetId,
                TimeSeriesImportStartTimeShiftComplexTypeChoice::setLocationSetId);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // Length rule: 1 to 64 characters with whitespace kept. An empty string fails, a
        // 65-character id fails, and " A" counts as 2 characters.
        fieldValidator = new FieldValidator();
        {
            // global value validator
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // Second alternative, bound to the locationId accessors, with the same single-valued,
        // length-checked rules as locationSetId.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_locationId", "locationId", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesImportStartTimeShiftComplexTypeChoice::getLocationId,
                TimeSeriesImportStartTimeShiftComplexTypeChoice::setLocationId);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        {
            // global value validator
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);

    }

    public TimeSeriesImportStartTimeShiftComplexTypeChoiceDescriptor() {
        super();
        // The choice compositor makes the two elements registered next alternatives instead of an
        // ordered sequence.
        setCompositorAsChoice();
        setFieldDescriptor0();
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
        return identityField;
    }

    @Override
	public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexTypeChoice.class;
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
        // The class descriptor is its own TypeValidator, applying the compositor and the field
        // validators attached above.
        return this;
    }

    @Override
	public String getXMLName() {
        return xmlName;
    }

}
