/*
 * Describes one location parameter setup. It holds name, description, location set id, location id
 * and graph caption strings, plus three nested objects: the module parameters, a typical profile
 * variable and a map display reference. Getters and setters only pass references in and out.
 * Castor reads the whole tree from XML in the static unmarshal method and writes it with either
 * marshal overload. validate and isValid check it through Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class LocationParameterSpecificationComplexType implements Serializable {
    /**
     * String fields start as null. Setters store what they are given without checks.
     */
    private String _name;

    private String _description;

    private String _locationSetId;

    private String _graphCaption;

    /**
     * The three nested fields hold references, not copies. The setters keep the object passed in
     * and the getters return that same object, so changes made through either are seen by both.
     */
    private ModuleParametersComplexType _locationParameters;

    private VariableComplexType _typicalProfileVariable;

    private RefToMapDisplayComplexType _mapDisplayReference;

    private String _locationId;

    public LocationParameterSpecificationComplexType() {
        super();
    }

    public String getDescription() {
        return this._description;
    }

    public String getGraphCaption() {
        return this._graphCaption;
    }

    public String getLocationId() {
        return this._locationId;
    }

    public ModuleParametersComplexType getLocationParameters() {
        return this._locationParameters;
    }

    public String getLocationSetId() {
        return this._locationSetId;
    }

    public RefToMapDisplayComplexType getMapDisplayReference() {
        return this._mapDisplayReference;
    }

    public String getName() {
        return this._name;
    }

    public VariableComplexType getTypicalProfileVariable() {
        return this._typicalProfileVariable;
    }

    public boolean isValid() {
        try {
            // Maps a ValidationException to false. Other exceptions from validation still reach
            // the caller.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and its nested objects as XML to the writer. Errors arrive as
        // MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Same marshalling, delivered as SAX events to the handler instead of as text.
        Marshaller.marshal(this, handler);
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public void setGraphCaption(final String graphCaption) {
        this._graphCaption = graphCaption;
    }

    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    public void setLocationParameters(final ModuleParametersComplexType locationParameters) {
        this._locationParameters = locationParameters;
    }

    public void setLocationSetId(final String locationSetId) {
        this._locationSetId = locationSetId;
    }

    public void setMapDisplayReference(final RefToMapDisplayComplexType mapDisplayReference) {
        this._mapDisplayReference = mapDisplayReference;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public void setTypicalProfileVariable(final VariableComplexType typicalProfileVariable) {
        this._typicalProfileVariable = typicalProfileVariable;
    }

    public static LocationParameterSpecificationComplexType unmarshalLocationParameterSpecificationComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor parses the reader and builds a new instance with its nested objects. The cast
        // holds because the class is named in the call.
        return (LocationParameterSpecificationComplexType) Unmarshaller.unmarshal(
                LocationParameterSpecificationComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // A new Validator is used per call, so no state carries over between validations.
        validator.validate(this);
    }

}
