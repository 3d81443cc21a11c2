/*
 * Bean with three alternative contents for one child entry: a parameter id string, a nested
 * ParameterNodeComplexType, or a ConstraintsComplexType. Its XML descriptor marks these as a
 * choice, but the setters here store each value independently and do not clear the others.
 */
package nl.ixvodex.fews.castor;

public class ParameterNodeComplexTypeChoiceItem implements java.io.Serializable
{
    private String _parameterId;
    private ParameterNodeComplexType _parameterNode;
    private ConstraintsComplexType _constraints;

    public ConstraintsComplexType getConstraints() {
        return _constraints;
    }

    public String getParameterId() {
        return _parameterId;
    }

    public ParameterNodeComplexType getParameterNode() {
        return _parameterNode;
    }

    public void setConstraints(ConstraintsComplexType _constraints)
    {
        this._constraints = _constraints;
    }

    public void setParameterId(String _parameterId)
    {
        this._parameterId = _parameterId;
    }

    public void setParameterNode(ParameterNodeComplexType _parameterNode)
    {
        this._parameterNode = _parameterNode;
    }
}
