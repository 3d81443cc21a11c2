/*
 * Holds flood map output settings as an XML-bound Castor object: an output option enum, an
 * optional level output flag, three optional grid file outputs and a contour output. Object fields
 * stay null until set. The primitive level output value is paired with a has flag that marks
 * whether it is present. Marshal, unmarshal and validate all delegate to Castor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FloodMapOutputOptionEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class OutputComplexType implements java.io.Serializable {
   private       FloodMapOutputOptionEnumStringType _outputOption;
   private       boolean         _levelOutput;
   /**
    * Tracks presence apart from the value because a primitive boolean cannot be null; false here
    * means the level output is absent, whatever _levelOutput holds.
    */
   private       boolean         _has_levelOutput;
   private       GridFileOutputComplexType _asciiGrid;
   private       GridFileOutputComplexType _pcrGrid;
   private       ContourOutputComplexType _contour;
   private       GridFileOutputComplexType _bilGrid;
   /**
    * Clears only the presence flag and leaves the stored value: after setLevelOutput(true) then
    * deleteLevelOutput(), hasLevelOutput() is false but getLevelOutput() still returns true.
    */
   public void  deleteLevelOutput() {_has_levelOutput = false;}
   public GridFileOutputComplexType getAsciiGrid() {return _asciiGrid;}
   public GridFileOutputComplexType getBilGrid() {return _bilGrid;}
   public ContourOutputComplexType getContour() {return _contour;}
   public boolean getLevelOutput() {return _levelOutput;}
   public FloodMapOutputOptionEnumStringType getOutputOption() {return _outputOption;}
   public GridFileOutputComplexType getPcrGrid() {return _pcrGrid;}
   public boolean hasLevelOutput() {return _has_levelOutput;}
   public boolean isValid() {try {validate();}catch (ValidationException vex) {return false;}return true;}
   public void marshal(java.io.Writer out) throws MarshalException, ValidationException {Marshaller.marshal(this, out);}
   public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {Marshaller.marshal(this, handler);}
   public void setAsciiGrid(GridFileOutputComplexType asciiGrid) {_asciiGrid = asciiGrid;}
   public void setBilGrid(GridFileOutputComplexType bilGrid) {_bilGrid = bilGrid;}
   public void setContour(ContourOutputComplexType contour) {_contour = contour;}
   public void setLevelOutput(boolean levelOutput) {_levelOutput = levelOutput;_has_levelOutput = true;}
   public void setOutputOption(FloodMapOutputOptionEnumStringType outputOption) {_outputOption = outputOption;}
   public void setPcrGrid(GridFileOutputComplexType pcrGrid) {_pcrGrid = pcrGrid;}
   public static nl.ixvodex.fews.castor.OutputComplexType unmarshalOutputComplexType(java.io.Reader reader) throws MarshalException, ValidationException {return (nl.ixvodex.fews.castor.OutputComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.OutputComplexType.class, reader);}
   public void validate() throws ValidationException {org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();validator.validate(this);}
}
