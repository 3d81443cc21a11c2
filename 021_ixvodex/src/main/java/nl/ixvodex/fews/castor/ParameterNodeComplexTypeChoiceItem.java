/*
 * Holds one parameter id string and one ParameterNodeComplexType reference, each with a plain
 * getter and setter; the setter keeps the given node object itself, so later changes to that node
 * show through getParameterNode.
 */
package nl.ixvodex.fews.castor;

public class ParameterNodeComplexTypeChoiceItem implements java.io.Serializable {

	private java.lang.String _parameterId;
	
	private nl.ixvodex.fews.castor.ParameterNodeComplexType _parameterNode;
	
	public ParameterNodeComplexTypeChoiceItem() {
		super();
	}
	
	public java.lang.String getParameterId(
	) {
		return this._parameterId;
	} 
	
	public nl.ixvodex.fews.castor.ParameterNodeComplexType getParameterNode(
	) {
		return this._parameterNode;
	} 
	
	public void setParameterId(
	final java.lang.String parameterId) {
		this._parameterId = parameterId;
	} 
	
	public void setParameterNode(
	final nl.ixvodex.fews.castor.ParameterNodeComplexType parameterNode) {
		this._parameterNode = parameterNode;
	} 
	
}
