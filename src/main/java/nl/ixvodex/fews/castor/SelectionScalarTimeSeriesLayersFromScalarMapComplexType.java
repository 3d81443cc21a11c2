/*
 * Holds the settings of one layer-selection function element: an input variable, an output
 * variable, a layer index and a class name, which the matching descriptor binds to XML elements.
 * The int layer index is paired with a has-flag set only by setLayerIndex, since an int cannot
 * record absence. Marshalling, unmarshalling and validation each hand the object to Castor, which
 * finds the descriptor by this class.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SelectionScalarTimeSeriesLayersFromScalarMapComplexType extends FunctionBaseComplexType implements Serializable {
    private InputVariableComplexType _input;
    private int _layerIndex;
    /**
     * Becomes true in setLayerIndex; no method here resets it, so a layer index once set stays
     * present.
     */
    private boolean _has_layerIndex;
    private OutputVariableComplexType _output;
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionScalarTimeSeriesLayersFromScalarMapFunction";

    public SelectionScalarTimeSeriesLayersFromScalarMapComplexType() {
        // Going through setClassName means an override of that setter also sees the default value.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionScalarTimeSeriesLayersFromScalarMapFunction");
    }

    @Override
    public String getClassName() {
        return _className;
    }

    public InputVariableComplexType getInput() {
        return _input;
    }

    public int getLayerIndex() {
        return _layerIndex;
    }

    public OutputVariableComplexType getOutput() {
        return _output;
    }

    public boolean hasLayerIndex() {
        return _has_layerIndex;
    }

    @Override
    public boolean isValid() {
        // Only a ValidationException becomes false; the object is not changed either way.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @Override
    public void setClassName(String className) {
        this._className = className;
    }

    public void setInput(InputVariableComplexType input) {
        this._input = input;
    }

    public void setLayerIndex(int layerIndex) {
        this._layerIndex = layerIndex;
        this._has_layerIndex = true;
    }

    public void setOutput(OutputVariableComplexType output) {
        this._output = output;
    }

    public static SelectionScalarTimeSeriesLayersFromScalarMapComplexType unmarshalSelectionScalarTimeSeriesLayersFromScalarMapComplexType(Reader reader) throws MarshalException, ValidationException {
        // Castor builds the instance from this class's descriptor; the cast is needed because
        // unmarshal returns Object.
        return (SelectionScalarTimeSeriesLayersFromScalarMapComplexType) Unmarshaller.unmarshal(SelectionScalarTimeSeriesLayersFromScalarMapComplexType.class, reader);
    }

    @Override
    public void validate() throws ValidationException {
        // A new Validator each call checks the object against the descriptor's field rules, such
        // as the required input, layerIndex and output elements.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
