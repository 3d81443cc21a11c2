package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportStateActivityComplexTypeChoice2Sequence.
 */
public class ExportStateActivityComplexTypeChoice2Sequence implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Write an intermediate state file before the next external
   * forecast is retrieved, or a ModelRun ends.
   *  
   */
  private boolean _writeIntermediateState;

  /**
   * keeps track of state for field: _writeIntermediateState
   */
  private boolean _has_writeIntermediateState;

  /**
   * Field _minimumRunLength
   */
  private TimeSpanComplexType _minimumRunLength;


      //----------------/
      //- Constructors -/
      //----------------/

  public ExportStateActivityComplexTypeChoice2Sequence() {
      // _writeIntermediateState starts false and its presence flag starts false, so the value
      // counts as absent.
      super();
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence()


      //-----------/
      //- Methods -/
      //-----------/

  public void deleteWriteIntermediateState(
  ) {
      // This clears only the presence flag. getWriteIntermediateState() keeps returning the last
      // value set.
      this._has_writeIntermediateState= false;
  } //-- void deleteWriteIntermediateState() 

  /**
   * Returns the value of field 'minimumRunLength'.
   * 
   * @return the value of field 'MinimumRunLength'.
   */
  public TimeSpanComplexType getMinimumRunLength(
  ) {
      return this._minimumRunLength;
  } //-- TimeSpanComplexType getMinimumRunLength() 

  /**
   * Returns the value of field 'writeIntermediateState'. The
   * field 'writeIntermediateState' has the following
   * description: Write an intermediate state file before the
   * next
   *  external forecast is retrieved, or a ModelRun ends.
   *  
   * 
   * @return the value of field 'WriteIntermediateState'.
   */
  public boolean getWriteIntermediateState(
  ) {
      // This returns false both when the value was set to false and when it was never set. Check
      // hasWriteIntermediateState() to tell the two apart.
      return this._writeIntermediateState;
  } //-- boolean getWriteIntermediateState() 

  /**
   * Method hasWriteIntermediateState
   */
  public boolean hasWriteIntermediateState(
  ) {
      // This is true only between setWriteIntermediateState and the next call to
      // deleteWriteIntermediateState.
      return this._has_writeIntermediateState;
  } //-- boolean hasWriteIntermediateState() 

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
   * Sets the value of field 'minimumRunLength'.
   * 
   * @param minimumRunLength the value of field 'minimumRunLength'
   */
  public void setMinimumRunLength(
          final TimeSpanComplexType minimumRunLength) {
      // Null is stored as is, leaving minimumRunLength unset.
      this._minimumRunLength = minimumRunLength;
  } //-- void setMinimumRunLength(TimeSpanComplexType) 

  /**
   * Sets the value of field 'writeIntermediateState'. The field
   * 'writeIntermediateState' has the following description:
   * Write an intermediate state file before the next
   *  external forecast is retrieved, or a ModelRun ends.
   *  
   * 
   * @param writeIntermediateState the value of field
   * 'writeIntermediateState'.
   */
  public void setWriteIntermediateState(
          final boolean writeIntermediateState) {
      this._writeIntermediateState = writeIntermediateState;
      // The flag is raised even for false, so an explicit false stays distinguishable from an
      // absent element.
      this._has_writeIntermediateState = true;
  } //-- void setWriteIntermediateState(boolean) 

  /**
   * Method unmarshalExportStateActivityComplexTypeChoice2Sequence
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence unmarshalExportStateActivityComplexTypeChoice2Sequence(
          final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast relies on Unmarshaller returning the requested class.
      return (nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence.class, reader);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence unmarshalExportStateActivityComplexTypeChoice2Sequence(java.io.Reader) 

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
