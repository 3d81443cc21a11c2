/*
 * Describes to Castor how CalendarTimeSpanComplexType maps to the XML element
 * CalendarTimeSpanComplexType in the archive namespace, using three attributes. The constructor
 * builds one field descriptor per attribute, binds it to the bean's accessors through a handler,
 * registers it, then attaches a validator; the getters below report fixed type metadata. Only unit
 * is required. divider and multiplier are optional int attributes whose presence is tracked
 * through the bean's has and delete methods, and each has a lower bound that is checked during
 * validation.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.CalendarTimeUnitEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntValidator;

/**
 * Class CalendarTimeSpanComplexTypeDescriptor.
 */
public class CalendarTimeSpanComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * getNameSpaceURI returns this namespace. nsPrefix and identity are never assigned in this
     * class, so their getters return null.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "CalendarTimeSpanComplexType";
    private XMLFieldDescriptor identity;
    
    
      //-----------/
     //- Methods -/
    //-----------/

    public CalendarTimeSpanComplexTypeDescriptor() {
        super();
        
        
        
        // This variable is reused for each attribute in turn, so each descriptor must be fully
        // configured before it is reassigned.
        XMLFieldDescriptorImpl desc           = null;
        FieldValidator         fieldValidator = null;
        //-- initialize attribute descriptors
        
        desc = new XMLFieldDescriptorImpl(CalendarTimeUnitEnumStringType.class, "_unit", "unit", NodeType.Attribute);
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(CalendarTimeSpanComplexType::getUnit,
                CalendarTimeSpanComplexType::setUnit);
        // EnumFieldHandler wraps the plain getter and setter so that the attribute text is
        // converted to and from CalendarTimeUnitEnumStringType values.
        desc.setHandler(new EnumFieldHandler(CalendarTimeUnitEnumStringType.class, handler));
        desc.setImmutable(true);
        // Together with minOccurs 1 below, this makes an element without a unit attribute fail
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _unit
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // desc still refers to the unit descriptor here, so this validator applies to unit. Moving
        // this line after the next one would attach it to divider instead.
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_divider", "divider", NodeType.Attribute);
        // a missing value deletes the optional primitive
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(CalendarTimeSpanComplexType::getDivider,
                CalendarTimeSpanComplexType::hasDivider, CalendarTimeSpanComplexType::setDivider,
                CalendarTimeSpanComplexType::deleteDivider));
        addFieldDescriptor(desc);
        
        //-- validation code for: _divider
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntValidator typeValidator = null;
            typeValidator = new IntValidator();
            fieldValidator.setValidator(typeValidator);
            // divider must be at least 1, so divider="0" or a negative value fails validation. An
            // absent divider passes, because the field is not marked required.
            typeValidator.setMinInclusive(1);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_multiplier", "multiplier", NodeType.Attribute);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(CalendarTimeSpanComplexType::getMultiplier,
                CalendarTimeSpanComplexType::hasMultiplier, CalendarTimeSpanComplexType::setMultiplier,
                CalendarTimeSpanComplexType::deleteMultiplier));
        addFieldDescriptor(desc);
        
        //-- validation code for: _multiplier
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntValidator typeValidator = null;
            typeValidator = new IntValidator();
            fieldValidator.setValidator(typeValidator);
            // Unlike divider, multiplier accepts 0 and up: multiplier="0" validates and
            // multiplier="-1" does not.
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
	public AccessMode getAccessMode(
    ) {
        // This reports no access mode, and getExtends reports no parent descriptor, so the only
        // fields described are the three added in the constructor.
        return null;
    }

    @Override
	public ClassDescriptor getExtends(
    ) {
        return null;
    }

    @Override
	public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
	public Class getJavaClass(
    ) {
        return CalendarTimeSpanComplexType.class;
    }

    @Override
	public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
	public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
	public TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator and applies the field validators
        // registered in the constructor.
        return this;
    }

    @Override
	public String getXMLName(
    ) {
        return xmlName;
    }

}
