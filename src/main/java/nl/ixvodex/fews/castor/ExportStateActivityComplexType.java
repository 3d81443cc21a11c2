package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportStateActivityComplexType.
 */
public class ExportStateActivityComplexType implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field _description
   */
  private String _description;

  /**
   * The identifier of a module instance to
   * which this state export activity applies.
   * Should be the same as the moduleInstanceId attribute
   * of the corresponding ImportState activity.
   *  
   */
  private String _moduleInstanceId;

  /**
   * Optional identifier of the forecast ensemble for which this
   * state export activity is valid.
   *  
   */
  private String _ensembleId;

  /**
   * Field
   * _exportStateActivityComplexTypeChoice
   */
  private ExportStateActivityComplexTypeChoice _exportStateActivityComplexTypeChoice;

  /**
   * Optional. Name of the directory to which the statefiles are
   * written. When omitted the directory names from the
   * corresponding import state activity (if any) are used,
   * otherwise default is used.
   *  
   */
  private String _stateExportDir;

  /**
   * Field
   * _exportStateActivityComplexTypeSequence
   */
  private ExportStateActivityComplexTypeSequence _exportStateActivityComplexTypeSequence;

  /**
   * Description of the time interval for which the state should be
   * exported, relative to the import /  export times.
   *  
   */
  private StateSelectionComplexType _stateSelection;

  /**
   * Default value: true. In case of a FEWS spatial OC configuration,
   * this variable specifies whether the start time of all (imported)
   * timeseries of this state file should be adjusted after the new
   * warmstate has been written by this export activity.
   *  
   */
  private boolean _adjustTimeSeriesStartTime = true;

  /**
   * keeps track of state for field: _adjustTimeSeriesStartTime
   */
  private boolean _has_adjustTimeSeriesStartTime;

  /**
   * Field
   * _exportStateActivityComplexTypeChoice2
   */
  private ExportStateActivityComplexTypeChoice2 _exportStateActivityComplexTypeChoice2;


      //----------------/
      //- Constructors -/
      //----------------/

  public ExportStateActivityComplexType() {
      // All object fields start null. _adjustTimeSeriesStartTime starts true, but its presence
      // flag starts false, so hasAdjustTimeSeriesStartTime() reports false until the setter runs.
      super();
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexType()


      //-----------/
      //- Methods -/
      //-----------/

  public void deleteAdjustTimeSeriesStartTime(
  ) {
      // This clears only the presence flag and leaves the stored boolean as it was.
      // getAdjustTimeSeriesStartTime() still returns the last value set, or true if none was set.
      this._has_adjustTimeSeriesStartTime= false;
  } //-- void deleteAdjustTimeSeriesStartTime() 

  /**
   * Returns the value of field 'adjustTimeSeriesStartTime'.
   * The field 'adjustTimeSeriesStartTime' has the following
   * description: In case of a FEWS spatial OC configuration, this
   * variable specifies whether the start time of all (imported)
   * timeseries of this state file should be adjusted after the
   * new
   *  warmstate has been written by this export activity.
   *  
   * 
   * @return the value of field 'AdjustTimeSeriesStartTime'.
   */
  public boolean getAdjustTimeSeriesStartTime(
  ) {
      // This returns true when nothing was ever set, because of the field initializer. Call
      // hasAdjustTimeSeriesStartTime() first to tell the default apart from an explicit value.
      return this._adjustTimeSeriesStartTime;
  } //-- boolean getAdjustTimeSeriesStartTime() 

  /**
   * Returns the value of field 'description'.
   * 
   * @return the value of field 'Description'.
   */
  public String getDescription(
  ) {
      return this._description;
  } //-- String getDescription() 

  /**
   * Returns the value of field 'ensembleId'. The field
   * 'ensembleId' has the following description: Optional
   * identifier of the forecast ensemble for which this
   *  state export activity is valid.
   *  
   * 
   * @return the value of field 'EnsembleId'.
   */
  public String getEnsembleId(
  ) {
      return this._ensembleId;
  } //-- String getEnsembleId() 

  /**
   * Returns the value of field
   * 'exportStateActivityComplexTypeChoice'.
   * 
   * @return the value of field
   * 'ExportStateActivityComplexTypeChoice'.
   */
  public ExportStateActivityComplexTypeChoice getExportStateActivityComplexTypeChoice(
  ) {
      return this._exportStateActivityComplexTypeChoice;
  } //-- ExportStateActivityComplexTypeChoice getExportStateActivityComplexTypeChoice() 

  /**
   * Returns the value of field
   * 'exportStateActivityComplexTypeChoice2'.
   * 
   * @return the value of field
   * 'ExportStateActivityComplexTypeChoice2'.
   */
  public ExportStateActivityComplexTypeChoice2 getExportStateActivityComplexTypeChoice2(
  ) {
      return this._exportStateActivityComplexTypeChoice2;
  } //-- ExportStateActivityComplexTypeChoice2 getExportStateActivityComplexTypeChoice2() 

  /**
   * Returns the value of field
   * 'exportStateActivityComplexTypeSequence'.
   * 
   * @return the value of field
   * 'ExportStateActivityComplexTypeSequence'.
   */
  public ExportStateActivityComplexTypeSequence getExportStateActivityComplexTypeSequence(
  ) {
      return this._exportStateActivityComplexTypeSequence;
  } //-- ExportStateActivityComplexTypeSequence getExportStateActivityComplexTypeSequence() 

  /**
   * The fields that the older schema had on this type, read from the sequence and choice that
   * hold them now; null where those are absent.
   */
  public String getStateConfigFile(
  ) {
      return this._exportStateActivityComplexTypeSequence == null ? null : this._exportStateActivityComplexTypeSequence.getStateConfigFile();
  } //-- String getStateConfigFile() 

  public StateLocationsComplexType getStateLocations(
  ) {
      return this._exportStateActivityComplexTypeSequence == null ? null : this._exportStateActivityComplexTypeSequence.getStateLocations();
  } //-- StateLocationsComplexType getStateLocations() 

  public TimeStepComplexType getLoopTimeStep(
  ) {
      return this._exportStateActivityComplexTypeChoice2 == null ? null : this._exportStateActivityComplexTypeChoice2.getLoopTimeStep();
  } //-- TimeStepComplexType getLoopTimeStep() 

  /**
   * Returns the value of field 'moduleInstanceId'. The field
   * 'moduleInstanceId' has the following description: The
   * identifier of a module instance to
   * which this state export activity applies.
   * Should be the same as the moduleInstanceId attribute
   * of the corresponding ImportState activity.
   *  
   * 
   * @return the value of field 'ModuleInstanceId'.
   */
  public String getModuleInstanceId(
  ) {
      return this._moduleInstanceId;
  } //-- String getModuleInstanceId() 

  /**
   * Returns the value of field 'stateExportDir'. The field
   * 'stateExportDir' has the following description: Optional.
   * Name of the directory to which the statefiles are
   * written. When omitted the directory names from the
   * corresponding import state activity (if any) are used,
   *  otherwise default is used.
   *  
   * 
   * @return the value of field 'StateExportDir'.
   */
  public String getStateExportDir(
  ) {
      return this._stateExportDir;
  } //-- String getStateExportDir() 

  /**
   * Returns the value of field 'stateSelection'. The field
   * 'stateSelection' has the following description: Description
   * of the time interval for which the state should be
   *  exported, relative to the import /  export times.
   *  
   * 
   * @return the value of field 'StateSelection'.
   */
  public StateSelectionComplexType getStateSelection(
  ) {
      return this._stateSelection;
  } //-- StateSelectionComplexType getStateSelection() 

  /**
   * Method hasAdjustTimeSeriesStartTime
   */
  public boolean hasAdjustTimeSeriesStartTime(
  ) {
      // This is true only between a call to setAdjustTimeSeriesStartTime and the next call to
      // deleteAdjustTimeSeriesStartTime.
      return this._has_adjustTimeSeriesStartTime;
  } //-- boolean hasAdjustTimeSeriesStartTime() 

  /**
   * Method isValid
   */
  public boolean isValid(
  ) {
      // Only ValidationException is turned into false. Any other runtime exception thrown during
      // validation still reaches the caller.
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
      // ValidationException is declared here, so callers must be ready for an object tree that
      // fails validation while it is being written.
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
   * Sets the value of field 'adjustTimeSeriesStartTime'. The
   * field 'adjustTimeSeriesStartTime' has the following
   * description: In case of a FEWS spatial OC configuration, this
   * variable specifies whether the start time of all (imported)
   * timeseries of this state file should be adjusted after the
   * new
   *  warmstate has been written by this export activity.
   *  
   * 
   * @param adjustTimeSeriesStartTime the value of field
   * 'adjustTimeSeriesStartTime'.
   */
  public void setAdjustTimeSeriesStartTime(
          final boolean adjustTimeSeriesStartTime) {
      this._adjustTimeSeriesStartTime = adjustTimeSeriesStartTime;
      // The flag is raised even when the value equals the default true. That is the only way an
      // explicit true differs from an absent setting.
      this._has_adjustTimeSeriesStartTime = true;
  } //-- void setAdjustTimeSeriesStartTime(boolean) 

  /**
   * Sets the value of field 'description'.
   * 
   * @param description the value of field 'description'.
   */
  public void setDescription(
          final String description) {
      this._description = description;
  } //-- void setDescription(String) 

  /**
   * Sets the value of field 'ensembleId'. The field 'ensembleId'
   * has the following description: Optional identifier of the
   * forecast ensemble for which this
   *  state export activity is valid.
   *  
   * 
   * @param ensembleId the value of field 'ensembleId'.
   */
  public void setEnsembleId(
          final String ensembleId) {
      this._ensembleId = ensembleId;
  } //-- void setEnsembleId(String) 

  /**
   * Sets the value of field 'exportStateActivityComplexTypeChoice'.
   * 
   * @param exportStateActivityComplexTypeChoice the value of field
   * 'exportStateActivityComplexTypeChoice'.
   */
  public void setExportStateActivityComplexTypeChoice(
          final ExportStateActivityComplexTypeChoice exportStateActivityComplexTypeChoice) {
      // None of the setters in this class check the choice and sequence fields against each other.
      // Such rules are only enforced when validate() applies the class descriptor.
      this._exportStateActivityComplexTypeChoice = exportStateActivityComplexTypeChoice;
  } //-- void setExportStateActivityComplexTypeChoice(ExportStateActivityComplexTypeChoice) 

  /**
   * Sets the value of field 'exportStateActivityComplexTypeChoice2'.
   * 
   * @param exportStateActivityComplexTypeChoice2 the value of
   * field 'exportStateActivityComplexTypeChoice2'.
   */
  public void setExportStateActivityComplexTypeChoice2(
          final ExportStateActivityComplexTypeChoice2 exportStateActivityComplexTypeChoice2) {
      this._exportStateActivityComplexTypeChoice2 = exportStateActivityComplexTypeChoice2;
  } //-- void setExportStateActivityComplexTypeChoice2(ExportStateActivityComplexTypeChoice2) 

  /**
   * Sets the value of field 'exportStateActivityComplexTypeSequence'.
   * 
   * @param exportStateActivityComplexTypeSequence the value of
   * field 'exportStateActivityComplexTypeSequence'.
   */
  public void setExportStateActivityComplexTypeSequence(
          final ExportStateActivityComplexTypeSequence exportStateActivityComplexTypeSequence) {
      this._exportStateActivityComplexTypeSequence = exportStateActivityComplexTypeSequence;
  } //-- void setExportStateActivityComplexTypeSequence(ExportStateActivityComplexTypeSequence) 

  /**
   * Sets the value of field 'moduleInstanceId'. The field
   * 'moduleInstanceId' has the following description: The
   * identifier of a module instance to
   * which this state export activity applies.
   * Should be the same as the moduleInstanceId attribute
   * of the corresponding ImportState activity.
   *  
   * 
   * @param moduleInstanceId the value of field 'moduleInstanceId'.
   */
  public void setModuleInstanceId(
          final String moduleInstanceId) {
      // Null is accepted and stored as is. No check is made that the value matches any import
      // state activity.
      this._moduleInstanceId = moduleInstanceId;
  } //-- void setModuleInstanceId(String) 

  /**
   * Sets the value of field 'stateExportDir'. The field
   * 'stateExportDir' has the following description: Optional.
   * Name of the directory to which the statefiles are
   * written. When omitted the directory names from the
   * corresponding import state activity (if any) are used,
   *  otherwise default is used.
   *  
   * 
   * @param stateExportDir the value of field 'stateExportDir'.
   */
  public void setStateExportDir(
          final String stateExportDir) {
      // Null is stored as is, which leaves the directory unset.
      this._stateExportDir = stateExportDir;
  } //-- void setStateExportDir(String) 

  /**
   * Sets the value of field 'stateSelection'. The field
   * 'stateSelection' has the following description: Description
   * of the time interval for which the state should be
   *  exported, relative to the import /  export times.
   *  
   * 
   * @param stateSelection the value of field 'stateSelection'.
   */
  public void setStateSelection(
          final StateSelectionComplexType stateSelection) {
      this._stateSelection = stateSelection;
  } //-- void setStateSelection(StateSelectionComplexType) 

  /**
   * Method unmarshalExportStateActivityComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ExportStateActivityComplexType unmarshalExportStateActivityComplexType(
          final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast relies on Unmarshaller returning an instance of the class it was asked for.
      return (nl.ixvodex.fews.castor.ExportStateActivityComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportStateActivityComplexType.class, reader);
  } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexType unmarshalExportStateActivityComplexType(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate(
  )
  throws org.exolab.castor.xml.ValidationException {
      // A fresh Validator is built on each call and checks the whole object through its
      // descriptors.
      final Validator validator = new Validator();
      validator.validate(this);
  } //-- void validate() 

}
