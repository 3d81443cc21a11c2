/*
 * Holds the settings of a table lookup for Castor XML binding. This covers the column, row and
 * output variable ids, the lookup column and row values as lists, optional row and column counts,
 * a value type that defaults to float, info, and the table body, which is kept in a separate
 * choice object. Plain getters and setters carry the state, and marshal, unmarshal and validate
 * pass the whole object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MultiDimensionalTableLookUpComplexType implements Serializable {
   private String _lookUpColVariableId;
   private String _lookUpRowVariableId;
   private String _outputVariableId;
   /**
    * An int cannot be null, so _has_rows records whether rows was ever set: a rows value of 0 with
    * _has_rows false means absent, not zero.
    */
   private int _rows;
   private boolean _has_rows;
   /**
    * Same pairing as rows: _has_columns tells an unset column count apart from an explicit 0.
    */
   private int _columns;
   private boolean _has_columns;
   private DataTypeEnumStringType _type;
   private ListComplexType _lookUpColData;
   private ListComplexType _lookUpRowData;
   /**
    * Holds the table body as its own object, whose three lists are managed by
    * MultiDimensionalTableLookUpComplexTypeChoice.
    */
   private MultiDimensionalTableLookUpComplexTypeChoice _multiDimensionalTableLookUpComplexTypeChoice;
   private InfoComplexType _info;

   /**
    * The type starts as the "float" value of DataTypeEnumStringType, so a new object reports that
    * type rather than null until setType changes it.
    */
   public MultiDimensionalTableLookUpComplexType() {
      this._type = DataTypeEnumStringType.valueOf("float");
      this.setType(DataTypeEnumStringType.valueOf("float"));
   }

   public int getColumns() {
      return this._columns;
   }

   public InfoComplexType getInfo() {
      return this._info;
   }

   public ListComplexType getLookUpColData() {
      return this._lookUpColData;
   }

   public String getLookUpColVariableId() {
      return this._lookUpColVariableId;
   }

   public ListComplexType getLookUpRowData() {
      return this._lookUpRowData;
   }

   public String getLookUpRowVariableId() {
      return this._lookUpRowVariableId;
   }

   public MultiDimensionalTableLookUpComplexTypeChoice getMultiDimensionalTableLookUpComplexTypeChoice() {
      return this._multiDimensionalTableLookUpComplexTypeChoice;
   }

   public String getOutputVariableId() {
      return this._outputVariableId;
   }

   public int getRows() {
      return this._rows;
   }

   public DataTypeEnumStringType getType() {
      return this._type;
   }

   /**
    * True only after setColumns has been called. No method here resets it to false, so once set it
    * stays set.
    */
   public boolean hasColumns() {
      return this._has_columns;
   }

   public boolean hasRows() {
      return this._has_rows;
   }

   /**
    * A ValidationException from validate becomes false, so the caller gets a yes or no answer
    * without the failure detail.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * Setting the value also marks it present, so setColumns(0) yields hasColumns() true and
    * getColumns() 0.
    */
   public void setColumns(int columns) {
      this._columns = columns;
      this._has_columns = true;
   }

   public void setInfo(InfoComplexType info) {
      this._info = info;
   }

   public void setLookUpColData(ListComplexType lookUpColData) {
      this._lookUpColData = lookUpColData;
   }

   public void setLookUpColVariableId(String lookUpColVariableId) {
      this._lookUpColVariableId = lookUpColVariableId;
   }

   public void setLookUpRowData(ListComplexType lookUpRowData) {
      this._lookUpRowData = lookUpRowData;
   }

   public void setLookUpRowVariableId(String lookUpRowVariableId) {
      this._lookUpRowVariableId = lookUpRowVariableId;
   }

   public void setMultiDimensionalTableLookUpComplexTypeChoice(MultiDimensionalTableLookUpComplexTypeChoice choice) {
      this._multiDimensionalTableLookUpComplexTypeChoice = choice;
   }

   public void setOutputVariableId(String outputVariableId) {
      this._outputVariableId = outputVariableId;
   }

   /**
    * Like setColumns, this marks the count present, so a later hasRows() is true even for rows of
    * 0.
    */
   public void setRows(int rows) {
      this._rows = rows;
      this._has_rows = true;
   }

   public void setType(DataTypeEnumStringType type) {
      this._type = type;
   }

   public static MultiDimensionalTableLookUpComplexType unmarshalMultiDimensionalTableLookUpComplexType(Reader reader) throws MarshalException, ValidationException {
      return (MultiDimensionalTableLookUpComplexType)Unmarshaller.unmarshal(MultiDimensionalTableLookUpComplexType.class, reader);
   }

   /**
    * Each call creates a new Castor Validator and checks the object with it; failures arrive as
    * ValidationException, which isValid converts to false.
    */
   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
