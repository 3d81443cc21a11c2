/*
 * Tells Castor how WfsServiceComplexType maps to XML elements in the namespace held in nsURI. The
 * constructor adds six element descriptors in sequence: baseUrl, nameSpace,
 * wfsAllowedGridPlotGroupIds, wfsName, wfsTitle and coordinateSystems. Each descriptor pairs a
 * handler of method references with a validator, which is attached after the descriptor is added
 * because the registered object is the one being changed. The four string fields get a
 * whitespace-preserving StringValidator, and the two nested complex types get an empty
 * FieldValidator. The getters at the end report the Java class, XML name and namespace.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class WfsServiceComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WfsServiceComplexType";
    private XMLFieldDescriptor identity;

    public WfsServiceComplexTypeDescriptor() {
        super();
        // Sequence compositor: elements must appear in the order the descriptors are added, so
        // reordering the blocks below changes which documents validate.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl descriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator validator = null;
        XMLFieldDescriptorImpl nsElementDesc = null;


        // None of the six descriptors is marked required or given a minimum occurrence, so every
        // element may be missing.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_baseUrl", "baseUrl", NodeType.Element);
        // Immutable because a String value is replaced through setBaseUrl, not changed in place.
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WfsServiceComplexType::getBaseUrl, WfsServiceComplexType::setBaseUrl));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator_baseUrl = new StringValidator();
            // preserve keeps the URL text exactly as written, including any leading or trailing
            // spaces.
            typeValidator_baseUrl.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator_baseUrl);
        }
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(String.class, "_nameSpace", "nameSpace", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WfsServiceComplexType::getNameSpace, WfsServiceComplexType::setNameSpace));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator_nameSpace = new StringValidator();
            typeValidator_nameSpace.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator_nameSpace);
        }
        descriptor.setValidator(fieldValidator);

        // The nested type gets a handler with a constructor reference that supplies new
        // AllowedGridPlotGroupIdsComplexType objects. It is not immutable because that object is
        // filled in rather than replaced.
        descriptor = new XMLFieldDescriptorImpl(AllowedGridPlotGroupIdsComplexType.class, "_wfsAllowedGridPlotGroupIds", "wfsAllowedGridPlotGroupIds", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WfsServiceComplexType::getWfsAllowedGridPlotGroupIds, WfsServiceComplexType::setWfsAllowedGridPlotGroupIds, AllowedGridPlotGroupIdsComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        // wfsName and wfsTitle follow the same string pattern as baseUrl: single, optional,
        // whitespace preserved.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_wfsName", "wfsName", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WfsServiceComplexType::getWfsName, WfsServiceComplexType::setWfsName));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator_wfsName = new StringValidator();
            typeValidator_wfsName.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator_wfsName);
        }
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(String.class, "_wfsTitle", "wfsTitle", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WfsServiceComplexType::getWfsTitle, WfsServiceComplexType::setWfsTitle));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator_wfsTitle = new StringValidator();
            typeValidator_wfsTitle.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator_wfsTitle);
        }
        descriptor.setValidator(fieldValidator);

        // coordinateSystems is the last element of the sequence and, like the other nested type,
        // takes a constructor reference and an empty validator.
        descriptor = new XMLFieldDescriptorImpl(CoordinateSystemsComplexType.class, "_coordinateSystems", "coordinateSystems", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WfsServiceComplexType::getCoordinateSystems, WfsServiceComplexType::setCoordinateSystems, CoordinateSystemsComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned here, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return WfsServiceComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor serves as its own type validator, applying the field validators set up in the
     * constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
