/*
 * Maps the statistical function bean to XML for Castor: a required statisticType element holding
 * an enum value, then an optional weightAttributeId string, in the shown namespace. Unlike the
 * transformation descriptors, it extends XMLClassDescriptorImpl directly, so it has no parent
 * descriptor and no inherited identity. The constructor does all the setup, and the getters only
 * return fixed values.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CombinedTimeSeriesStatisticalFunctionEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class CombinedTimeSeriesStatisticalFunctionComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public CombinedTimeSeriesStatisticalFunctionComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CombinedTimeSeriesStatisticalFunctionComplexType";
        setCompositorAsSequence();
        ClassDescriptor temp;
        FieldDescriptor temp2;
        FieldValidator temp3;
        temp2 = null;
        temp = null;
        temp2 = null;
        XMLFieldDescriptorImpl desc1 = new XMLFieldDescriptorImpl(CombinedTimeSeriesStatisticalFunctionEnumStringType.class, "_statisticType", "statisticType", NodeType.Element);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType::getStatisticType, nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType::setStatisticType);
        // The plain getter/setter handler is wrapped in an EnumFieldHandler for the enum class, so
        // element text is converted to and from
        // CombinedTimeSeriesStatisticalFunctionEnumStringType rather than held as a string.
        desc1.setHandler(new EnumFieldHandler(CombinedTimeSeriesStatisticalFunctionEnumStringType.class, handler));
        desc1.setImmutable(true);
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setRequired(true);
        desc1.setMultivalued(false);
        this.addFieldDescriptor(desc1);
        temp3 = new FieldValidator();
        // Together with setRequired, minOccurs 1 makes a bean without statisticType fail
        // validation.
        temp3.setMinOccurs(1);
        desc1.setValidator(temp3);
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_weightAttributeId", "weightAttributeId", NodeType.Element);
        desc2.setImmutable(true);
        desc2.setHandler(new XmlFieldGetterSetter(nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType::getWeightAttributeId, nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType::setWeightAttributeId));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        this.addFieldDescriptor(desc2);
        temp3 = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // weightAttributeId may be left out, but if given it must hold at least one character;
            // whitespace is kept, so a lone space passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            temp3.setValidator(typeValidator);
        }
        desc2.setValidator(temp3);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        // No parent descriptor, because the bean extends no other bound type.
        return null;
    }

    public FieldDescriptor getIdentity() {
        // Returns only this descriptor's own identity, with no base descriptor to fall back on.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, applying the two field validators set up in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
