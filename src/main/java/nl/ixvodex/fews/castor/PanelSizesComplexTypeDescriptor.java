/*
 * Describes to Castor how PanelSizesComplexType maps to an XML sequence of seven integer elements,
 * each qualified with the type's own namespace. Each field pairs a handler built from the type's
 * get, has and set methods with a FieldValidator. Three sizes are optional and four are required.
 * Two of the optional sizes are bounded to 0..100, and every other size has only a lower bound of
 * 0. Castor reads the class, namespace and XML name from the getters and uses the descriptor
 * itself as the validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;

public class PanelSizesComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PanelSizesComplexType";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PanelSizesComplexTypeDescriptor() {
        super();
        // Sequence compositor: the elements are expected in the order the fields are added below,
        // with loggingPanelSize first and forecastListSize last.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc = null;
        FieldValidator          fieldValidator = null;
        //-- _loggingPanelSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_loggingPanelSize", "loggingPanelSize", NodeType.Element);
        // Optional primitive: the has method tells whether an int was set, and the delete method
        // clears it, so an absent element stays distinct from a stored 0.
        desc.setHandler( new XmlOptionalPrimitiveFieldGetterSetter(PanelSizesComplexType::getLoggingPanelSize,
                PanelSizesComplexType::hasLoggingPanelSize, PanelSizesComplexType::setLoggingPanelSize,
                PanelSizesComplexType::deleteLoggingPanelSize) );
        // Each size element is qualified with the same namespace as the type itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _loggingPanelSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            // Both bounds are inclusive: 0 and 100 pass, while -1 or 101 fail validation. There is
            // no setMinOccurs here, so the element may be left out entirely.
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(100);
        }
        desc.setValidator(fieldValidator);
        //-- _listsPanelSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_listsPanelSize", "listsPanelSize", NodeType.Element);
        // listsPanelSize follows the same optional handler pattern as the logging size and has the
        // same 0..100 bound below.
        desc.setHandler( new XmlOptionalPrimitiveFieldGetterSetter(PanelSizesComplexType::getListsPanelSize,
                PanelSizesComplexType::hasListsPanelSize, PanelSizesComplexType::setListsPanelSize,
                PanelSizesComplexType::deleteListsPanelSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _listsPanelSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(100);
        }
        desc.setValidator(fieldValidator);
        //-- _filterListSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_filterListSize", "filterListSize", NodeType.Element);
        // Required primitive: this handler gets no delete method, so the value can't be cleared
        // through it. The has method reports whether a value was set.
        desc.setHandler( new XmlRequiredPrimitiveFieldGetterSetter(PanelSizesComplexType::getFilterListSize,
                PanelSizesComplexType::hasFilterListSize, PanelSizesComplexType::setFilterListSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, so a document without filterListSize fails
        // validation.
        desc.setRequired( true );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _filterListSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            // Only a lower bound applies: any int from 0 upward is accepted, so 2500 passes and -1
            // fails.
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
        //-- _locationListSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_locationListSize", "locationListSize", NodeType.Element);
        // locationListSize repeats the required pattern of filterListSize: the element is
        // mandatory, has a minimum of 0 and no upper bound.
        desc.setHandler( new XmlRequiredPrimitiveFieldGetterSetter(PanelSizesComplexType::getLocationListSize,
                PanelSizesComplexType::hasLocationListSize, PanelSizesComplexType::setLocationListSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired( true );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationListSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
        //-- _parameterListSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_parameterListSize", "parameterListSize", NodeType.Element);
        // parameterListSize follows the same required pattern, with a minimum of 0 and no maximum.
        desc.setHandler( new XmlRequiredPrimitiveFieldGetterSetter(PanelSizesComplexType::getParameterListSize,
                PanelSizesComplexType::hasParameterListSize, PanelSizesComplexType::setParameterListSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired( true );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _parameterListSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
        //-- _qualifierListSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_qualifierListSize", "qualifierListSize", NodeType.Element);
        // qualifierListSize is optional like the first two sizes, but unlike them it has no upper
        // bound; only values below 0 fail.
        desc.setHandler( new XmlOptionalPrimitiveFieldGetterSetter(PanelSizesComplexType::getQualifierListSize,
                PanelSizesComplexType::hasQualifierListSize, PanelSizesComplexType::setQualifierListSize,
                PanelSizesComplexType::deleteQualifierListSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _qualifierListSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
        //-- _forecastListSize
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_forecastListSize", "forecastListSize", NodeType.Element);
        // The last element of the sequence. It is required, with the same rules as filterListSize.
        desc.setHandler( new XmlRequiredPrimitiveFieldGetterSetter(PanelSizesComplexType::getForecastListSize,
                PanelSizesComplexType::hasForecastListSize, PanelSizesComplexType::setForecastListSize) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired( true );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        
        //-- validation code for: _forecastListSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            IntegerValidator typeValidator;
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator( typeValidator );
            typeValidator.setMinInclusive(0);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this type.
        return null;
    }

    public ClassDescriptor getExtends() {
        // No parent descriptor: the fields added in the constructor make up the whole content.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PanelSizesComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates instances itself, against the field validators set up in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
