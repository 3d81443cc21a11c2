/*
 * Holds one objective analyzer set as a plain XML-bound record. It stores a name, a target, a
 * workflow descriptor id, input and target variable names, and a peak variable object. Each getter
 * returns the stored reference and each setter replaces it without checks. Null is therefore
 * accepted, and any field may stay null until validate or marshal runs Castor's checks.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class ObjectiveAnalyzerSetComplexType implements java.io.Serializable {
   private       String          _name;
   private       Target          _target;
   private       String          _workflowDescriptorId;
   /**
    * Variable names are kept exactly as given; this class does no trimming or lookup, so each name
    * is stored and returned unchanged.
    */
   private       String          _inputVariable;
   private       PeakVariableComplexType _peakVariable;
   private       String          _targetVariable;
   public String getInputVariable() {return _inputVariable;}
   public String getName() {return _name;}
   public PeakVariableComplexType getPeakVariable() {return _peakVariable;}
   public Target getTarget() {return _target;}
   public String getTargetVariable() {return _targetVariable;}
   public String getWorkflowDescriptorId() {return _workflowDescriptorId;}
   /**
    * Returns false instead of throwing when validate reports a ValidationException.
    */
   public boolean isValid() {try {validate();}catch (ValidationException vex) {return false;}return true;}
   public void marshal(java.io.Writer out) throws MarshalException, ValidationException {Marshaller.marshal(this, out);}
   public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {Marshaller.marshal(this, handler);}
   public void setInputVariable(String inputVariable) {_inputVariable = inputVariable;}
   public void setName(String name) {_name = name;}
   public void setPeakVariable(PeakVariableComplexType peakVariable) {_peakVariable = peakVariable;}
   public void setTarget(Target target) {_target = target;}
   public void setTargetVariable(String targetVariable) {_targetVariable = targetVariable;}
   public void setWorkflowDescriptorId(String workflowDescriptorId) {_workflowDescriptorId = workflowDescriptorId;}
   public static nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType unmarshalObjectiveAnalyzerSetComplexType(java.io.Reader reader) throws MarshalException, ValidationException {return (nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType.class, reader);}
   public void validate() throws ValidationException {org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();validator.validate(this);}
}
