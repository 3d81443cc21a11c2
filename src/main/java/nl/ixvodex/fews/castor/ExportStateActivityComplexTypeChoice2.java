package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportStateActivityComplexTypeChoice2.
 */
public class ExportStateActivityComplexTypeChoice2 implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Defines the time step for creating state.
   *  
   */
  private TimeStepComplexType _loopTimeStep;

  /**
   * Field
   * _exportStateActivityComplexTypeChoice2Sequence
   */
  private ExportStateActivityComplexTypeChoice2Sequence _exportStateActivityComplexTypeChoice2Sequence;


      //----------------/
      //- Constructors -/
      //----------------/

  public ExportStateActivityComplexTypeChoice2() {
      // Both fields start null, so neither branch of the choice is set.
      super();
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2()


      //-----------/
      //- Methods -/
      //-----------/

  /**
   * Returns the value of field
   * 'exportStateActivityComplexTypeChoice2Sequence'.
   * 
   * @return the value of field
   * 'ExportStateActivityComplexTypeChoice2Sequence'.
   */
  public ExportStateActivityComplexTypeChoice2Sequence getExportStateActivityComplexTypeChoice2Sequence(
  ) {
      // The descriptor declares these two fields as a choice, so validation expects only one of
      // them to be set.
      return this._exportStateActivityComplexTypeChoice2Sequence;
  } //-- ExportStateActivityComplexTypeChoice2Sequence getExportStateActivityComplexTypeChoice2Sequence() 

  /**
   * Returns the value of field 'loopTimeStep'. The field
   * 'loopTimeStep' has the following description: Defines the
   * time step for creating state.
   *  
   * 
   * @return the value of field 'LoopTimeStep'.
   */
  public TimeStepComplexType getLoopTimeStep(
  ) {
      return this._loopTimeStep;
  } //-- TimeStepComplexType getLoopTimeStep() 

  /**
   * Method isValid
   */
  public boolean isValid(
  ) {
      // Only ValidationException becomes false. Other exceptions propagate.
      try {
          validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } //-- boolean isValid() 

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(
          final java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, out);
  } //-- void marshal(java.io.Writer) 

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(
          final org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
  } //-- void marshal(org.xml.sax.ContentHandler) 

  /**
   * Sets the value of field
   * 'exportStateActivityComplexTypeChoice2Sequence'.
   * 
   * @param exportStateActivityComplexTypeChoice2Sequence the value
   * of field 'exportStateActivityComplexTypeChoice2Sequence'.
   */
  public void setExportStateActivityComplexTypeChoice2Sequence(
          final ExportStateActivityComplexTypeChoice2Sequence exportStateActivityComplexTypeChoice2Sequence) {
      // Setting the sequence does not clear loopTimeStep. Null is stored as is.
      this._exportStateActivityComplexTypeChoice2Sequence = exportStateActivityComplexTypeChoice2Sequence;
  } //-- void setExportStateActivityComplexTypeChoice2Sequence(ExportStateActivityComplexTypeChoice2Sequence) 

  /**
   * Sets the value of field 'loopTimeStep'. The field
   * 'loopTimeStep' has the following description: Defines the
   * time step for creating state.
   *  
   * 
   * @param loopTimeStep the value of field 'loopTimeStep'.
   */
  public void setLoopTimeStep(
          final TimeStepComplexType loopTimeStep) {
      // Setting loopTimeStep does not clear the sequence field. The caller must keep only one
      // branch set.
      this._loopTimeStep = loopTimeStep;
  } //-- void setLoopTimeStep(TimeStepComplexType) 

  /**
   * Method unmarshalExportStateActivityComplexTypeChoice2
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2 unmarshalExportStateActivityComplexTypeChoice2(
          final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast relies on Unmarshaller returning the requested class.
      return (nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2.class, reader);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2 unmarshalExportStateActivityComplexTypeChoice2(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate(
  )
  throws org.exolab.castor.xml.ValidationException {
      final Validator validator = new Validator();
      validator.validate(this);
  } //-- void validate() 

}
