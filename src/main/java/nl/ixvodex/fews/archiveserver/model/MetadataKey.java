/*
 * Describes a metadata key: its name, an optional description and a data type of date, numeric or
 * string, with identity defined by the name alone.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;

public class MetadataKey implements Serializable  {
	private static final long serialVersionUID = -5296549478904815361L;

	public static enum DataTypeEnum {
		DATE, NUMERIC, STRING
	};

	private String _mdKey;
	private String _description;
	private DataTypeEnum _dataType;
	
	/**
	 * Compares only the names, so keys differing in description or type are equal; two null names
	 * also count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( obj ==  null )
			return false;

		if ( obj instanceof MetadataKey )
			return ((MetadataKey) obj).getName() == null ? getName() == null : ((MetadataKey) obj).getName().equals( getName() );
		else
			return false;
	}

	/**
	 * Matches equals by hashing only mdKey, but throws NullPointerException when mdKey is null.
	 */
	@Override
	public int hashCode() {
		return getMdKey().hashCode();
	}
	
	public DataTypeEnum getDataType() {
		return _dataType;
	}
	public void setDataType(DataTypeEnum dataType) {
		_dataType = dataType;
	}
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		_description = description;
	}
	/**
	 * Points to the MdKey attribute
	 * @return MdKey attribute
	 */
	public String getName() {
		return getMdKey();
	}
	/**
	 * Ignored; the name is always the MdKey attribute
	 * @param name
	 */
	public void setName(String name) {
		// ignore
	}
	
	public String getMdKey() {
		return _mdKey;
	}
	public void setMdKey(String mdKey) {
		_mdKey = mdKey;
	}


}
