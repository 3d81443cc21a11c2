package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Function complex type for the moisture optical depth function
 */
public class MoistureOpticalDepthComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType
implements java.io.Serializable {


    /**
     * The four inputs and the output start as null and stay null until set. Nothing in this class
     * checks that they were supplied.
     */
    private InputVariableComplexType _horizontalSurfaceTemperature;

    private InputVariableComplexType _verticalSurfaceTemperature;

    private InputVariableComplexType _soilTemperature;

    private InputVariableComplexType _soilMoisture;

    /**
     * Choice between a group of CoefficientSets or a reference to
     * a CoefficientReferenceGroup
     */
    private MoistureOpticalDepthComplexTypeChoice _moistureOpticalDepthComplexTypeChoice;

    private OutputVariableComplexType _opticalDepth;

    /**
     * Default implementation class name, kept as a string exactly as written, including its
     * spelling. getClassName returns it until setClassName replaces it.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureOpticalDephtFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public MoistureOpticalDepthComplexType() {
        super();
        // The field initializer has already stored this same string, so the call leaves the value
        // unchanged. Changing the default means changing both places or they disagree.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.moisture.MoistureOpticalDephtFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName()
    {
        // Never null after construction unless setClassName was given null.
        return this._className;
    }

    /**
     * Returns the value of field 'horizontalSurfaceTemperature'.
     * 
     * @return the value of field 'HorizontalSurfaceTemperature'.
     */
    public InputVariableComplexType getHorizontalSurfaceTemperature()
    {
        return this._horizontalSurfaceTemperature;
    }

    /**
     * Returns the value of field
     * 'moistureOpticalDepthComplexTypeChoice'. The field
     * 'moistureOpticalDepthComplexTypeChoice' has the following
     * description: Choice between a group of CoefficientSets or a
     * reference to a CoefficientReferenceGroup
     * 
     * @return the value of field
     * 'MoistureOpticalDepthComplexTypeChoice'.
     */
    public MoistureOpticalDepthComplexTypeChoice getMoistureOpticalDepthComplexTypeChoice()
    {
        // Null until a choice object is set. Whether it carries coefficient sets or a reference
        // group is held inside that object.
        return this._moistureOpticalDepthComplexTypeChoice;
    }

    /**
     * Returns the value of field 'opticalDepth'.
     * 
     * @return the value of field 'OpticalDepth'.
     */
    public OutputVariableComplexType getOpticalDepth()
    {
        return this._opticalDepth;
    }

    /**
     * Returns the value of field 'soilMoisture'.
     * 
     * @return the value of field 'SoilMoisture'.
     */
    public InputVariableComplexType getSoilMoisture()
    {
        return this._soilMoisture;
    }

    /**
     * Returns the value of field 'soilTemperature'.
     * 
     * @return the value of field 'SoilTemperature'.
     */
    public InputVariableComplexType getSoilTemperature()
    {
        return this._soilTemperature;
    }

    /**
     * Returns the value of field 'verticalSurfaceTemperature'.
     * 
     * @return the value of field 'VerticalSurfaceTemperature'.
     */
    public InputVariableComplexType getVerticalSurfaceTemperature()
    {
        return this._verticalSurfaceTemperature;
    }

    /**
     * Only a ValidationException becomes false. Other exceptions from validate propagate.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshals this instance through Castor's static Marshaller, which may reject it with a
        // ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(final java.lang.String className)
    {
        // Any string, including null, is stored without checks.
        this._className = className;
    }

    /**
     * Sets the value of field 'horizontalSurfaceTemperature'.
     * 
     * @param horizontalSurfaceTemperature the value of field
     * 'horizontalSurfaceTemperature'.
     */
    public void setHorizontalSurfaceTemperature(final InputVariableComplexType horizontalSurfaceTemperature)
    {
        this._horizontalSurfaceTemperature = horizontalSurfaceTemperature;
    }

    /**
     * Sets the value of field
     * 'moistureOpticalDepthComplexTypeChoice'. The field
     * 'moistureOpticalDepthComplexTypeChoice' has the following
     * description: Choice between a group of CoefficientSets or a
     * reference to a CoefficientReferenceGroup
     * 
     * @param moistureOpticalDepthComplexTypeChoice the value of
     * field 'moistureOpticalDepthComplexTypeChoice'.
     */
    public void setMoistureOpticalDepthComplexTypeChoice(final MoistureOpticalDepthComplexTypeChoice moistureOpticalDepthComplexTypeChoice)
    {
        // Stores the reference as given, so later changes to that choice object show through this
        // one.
        this._moistureOpticalDepthComplexTypeChoice = moistureOpticalDepthComplexTypeChoice;
    }

    /**
     * Sets the value of field 'opticalDepth'.
     * 
     * @param opticalDepth the value of field 'opticalDepth'.
     */
    public void setOpticalDepth(final OutputVariableComplexType opticalDepth)
    {
        this._opticalDepth = opticalDepth;
    }

    /**
     * Sets the value of field 'soilMoisture'.
     * 
     * @param soilMoisture the value of field 'soilMoisture'.
     */
    public void setSoilMoisture(final InputVariableComplexType soilMoisture)
    {
        this._soilMoisture = soilMoisture;
    }

    /**
     * Sets the value of field 'soilTemperature'.
     * 
     * @param soilTemperature the value of field 'soilTemperature'.
     */
    public void setSoilTemperature(final InputVariableComplexType soilTemperature)
    {
        this._soilTemperature = soilTemperature;
    }

    /**
     * Sets the value of field 'verticalSurfaceTemperature'.
     * 
     * @param verticalSurfaceTemperature the value of field
     * 'verticalSurfaceTemperature'.
     */
    public void setVerticalSurfaceTemperature(final InputVariableComplexType verticalSurfaceTemperature)
    {
        this._verticalSurfaceTemperature = verticalSurfaceTemperature;
    }

    /**
     * Method unmarshalMoistureOpticalDepthComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled MoistureOpticalDepthComplexType
     */
    public static nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType unmarshalMoistureOpticalDepthComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor is asked for exactly this class, which is what makes the cast hold.
        return (nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so results reflect the object's current state only.
        validator.validate(this);
    }

}
