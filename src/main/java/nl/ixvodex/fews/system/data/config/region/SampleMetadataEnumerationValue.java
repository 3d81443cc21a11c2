/*
 * Immutable code, label and description of one enumeration value in the sample metadata. When
 * label and code are equal, both fields hold the same String, and getMemorySize then counts it
 * once.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.SampleEnumerationValueComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Class to keep Sample metadata enumeration value.
 *
 */
@Immutable
public final class SampleMetadataEnumerationValue implements MemorySizeProvider {

	public static final Clasz<SampleMetadataEnumerationValue> clasz = Clasz.get(SampleMetadataEnumerationValue.class);

	private final String code;
	private final String label;
	private final String description;

	/**
	 * When the label equals the code, the code instance is stored in both fields, so getMemorySize
	 * can skip the label.
	 */
	SampleMetadataEnumerationValue(String code, String label, String description) {
		if (TextUtils.equals(code, label)) label = code;
		this.code = code;
		this.label = label;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		long size = clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(code);
		// The label is added only when it is not the same string as the code; a label shared with
		// the code is counted once.
		if (!TextUtils.internEquals(code, label))
			size += MemorySizeUtils.sizeOf(label);
		size += MemorySizeUtils.sizeOf(description);
		return size;
	}

	/**
	 * Copies code, label and description directly from the XML value and applies the same label
	 * sharing as the constructor.
	 */
	public static SampleMetadataEnumerationValue createFromCastor(SampleEnumerationValueComplexType xmlEnumValue) {
		return new SampleMetadataEnumerationValue(
				xmlEnumValue.getCode(),
				xmlEnumValue.getLabel(),
				xmlEnumValue.getDescription());
	}

}
