/*
 * Describes to Castor how WmsServiceComplexType maps to XML elements in a fixed namespace. The
 * constructor registers one field descriptor per property, each wired to the class's accessors
 * through method references and given its own field validator. The overridden getters report the
 * target class, XML name, namespace and validator. Castor's marshalling and validation of the
 * service type depend on these descriptors matching its getters and setters.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.LongValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class WmsServiceComplexTypeDescriptor extends XMLClassDescriptorImpl
{

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public WmsServiceComplexTypeDescriptor()
    {
        // Every element descriptor below repeats this namespace URI, so a change must be made in
        // all of them.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WmsServiceComplexType";
        // Declares the content an XML sequence, so the order of the addFieldDescriptor calls below
        // is the order of the child elements.
        setCompositorAsSequence();
        Object typeValidator = null;
        Object typeValidator1 = null;
        Object fieldValidator = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_baseUrl", "baseUrl", NodeType.Element);
        // String values are immutable, so the descriptor is marked immutable and Castor sets a new
        // value rather than changing one in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WmsServiceComplexType::getBaseUrl, WmsServiceComplexType::setBaseUrl));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        StringValidator typeValidator2 = new StringValidator();
        // With whiteSpace "preserve" the base url text keeps its leading, trailing and inner
        // whitespace unchanged.
        typeValidator2.setWhiteSpace("preserve");
        fv.setValidator(typeValidator2);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(Long.TYPE, "_clientCacheTimeout", "clientCacheTimeout", NodeType.Element);
        // Optional primitive: the handler gets the get, has, set and delete methods, matching the
        // value-plus-flag pairs kept by the service type.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WmsServiceComplexType::getClientCacheTimeout, WmsServiceComplexType::hasClientCacheTimeout, WmsServiceComplexType::setClientCacheTimeout, WmsServiceComplexType::deleteClientCacheTimeout));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        // The LongValidator is given no bounds here, so only the long type is checked.
        fv.setValidator(new LongValidator());
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(Long.TYPE, "_imageMaxWidthHeight", "imageMaxWidthHeight", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WmsServiceComplexType::getImageMaxWidthHeight, WmsServiceComplexType::hasImageMaxWidthHeight, WmsServiceComplexType::setImageMaxWidthHeight, WmsServiceComplexType::deleteImageMaxWidthHeight));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setValidator(new LongValidator());
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_preloadCapabilities", "preloadCapabilities", NodeType.Element);
        // The boolean uses the same four-method handler as the long settings, with a
        // BooleanValidator below.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WmsServiceComplexType::getPreloadCapabilities, WmsServiceComplexType::hasPreloadCapabilities, WmsServiceComplexType::setPreloadCapabilities, WmsServiceComplexType::deletePreloadCapabilities));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setValidator(new BooleanValidator());
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(String.class, "_wmsNetcdfDownloadFolder", "wmsNetcdfDownloadFolder", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WmsServiceComplexType::getWmsNetcdfDownloadFolder, WmsServiceComplexType::setWmsNetcdfDownloadFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        typeValidator2 = new StringValidator();
        typeValidator2.setWhiteSpace("preserve");
        fv.setValidator(typeValidator2);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(Long.TYPE, "_wmsMaxNumberOfCachedLayers", "wmsMaxNumberOfCachedLayers", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(WmsServiceComplexType::getWmsMaxNumberOfCachedLayers, WmsServiceComplexType::hasWmsMaxNumberOfCachedLayers, WmsServiceComplexType::setWmsMaxNumberOfCachedLayers, WmsServiceComplexType::deleteWmsMaxNumberOfCachedLayers));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setValidator(new LongValidator());
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AllowedGridPlotGroupIdsComplexType.class, "_wmsAllowedGridPlotGroupIds", "wmsAllowedGridPlotGroupIds", NodeType.Element);
        // The constructor reference lets the handler create a new
        // AllowedGridPlotGroupIdsComplexType when one is needed.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(WmsServiceComplexType::getWmsAllowedGridPlotGroupIds, WmsServiceComplexType::setWmsAllowedGridPlotGroupIds, AllowedGridPlotGroupIdsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fv = new FieldValidator();
        // This validator is given no type validator, unlike the simple fields above.
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null.
        return identity;
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.WmsServiceComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no namespace prefix is reported.
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // The descriptor acts as its own type validator for the mapped class.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
