/*
 * Presents one sample and its time series arrays as SampleContent for export. Each series index
 * maps to one array, whose entry at index 0 supplies every value, flag, comment and property.
 * Values are formatted as text with decimals derived from the parameter's value resolution and are
 * converted through optional unit conversions; missing values appear as the configured missing
 * text. Flags and flag sources are turned into names through optional flag conversions and through
 * the region's custom flag sources and flag source columns.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.SampleContent;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.ValueSource;

public final class SampleExportContent implements SampleContent {
	private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays;
	private final Sample sample;
	private final CustomFlagSources customFlagSources;
	private final FlagSourceColumns flagSourceColumns;
	@Nullable
	private final FlagConversions flagConversions;
	@Nullable
	private final UnitConversions unitConversions;
	private final String missingValueText;
	/**
	 * Scratch buffer handed to TextUtils.format on each formatValue call and reused between calls.
	 */
	private final char[] charBuffer = new char[40];
	/**
	 * Precomputed so that formatValue knows whether the missing text needs its '.' replaced.
	 */
	private final boolean missingValueContainsDecimalSeparator;

	public SampleExportContent(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
							   final Sample sample,
							   final RegionConfig regionConfig,
							   @Nullable final FlagConversions flagConversions,
							   @Nullable final UnitConversions unitConversions,
							   final String missingValueText) {
		this.timeSeriesArrays = timeSeriesArrays;
		this.sample = sample;
		this.customFlagSources = regionConfig.getCustomFlagSources();
		this.flagSourceColumns = regionConfig.getFlagSourceColumns();
		this.flagConversions = flagConversions;
		this.unitConversions = unitConversions;
		this.missingValueText = missingValueText;
		this.missingValueContainsDecimalSeparator = missingValueText.indexOf('.') != -1;
	}

	@Override
	public int getTimeSeriesCount() {
		return timeSeriesArrays.size();
	}

	@Override
	public TimeSeriesHeader getTimeSeriesHeader(final int timeSeriesIndex) {
		return timeSeriesArrays.get(timeSeriesIndex).getHeader();
	}

	@Override
	public long getTime() {
		return sample.getExternalTime();
	}

	@Override
	@Nullable
	public String getTime(final TimeZone timeZone, final String format) {
		// Always null: this content supplies no preformatted time.
		return null;
	}

	@Override
	public float getValue(final int timeSeriesIndex) {
		// Raw stored value at index 0, neither formatted nor converted.
		return timeSeriesArrays.get(timeSeriesIndex).getValue(0);
	}

	@Override
	public String getValue(final int index, char decimalSeparator) {
		// Formats the array's getMaxFloatValue at index 0, not getValue(0).
		return formatValue(index, decimalSeparator,
		                   timeSeriesArrays.get(index).getMaxFloatValue(0));
	}

	private String formatValue(final int index, final char decimalSeparator, final float value) {
		// NaN yields the missing text, with '.' swapped for the requested separator when the two
		// differ; for example, a missing text of -999.0 with ',' becomes -999,0.
		if (Float.isNaN(value))
			return missingValueContainsDecimalSeparator && decimalSeparator != '.' ?
				missingValueText.replace('.', decimalSeparator) : missingValueText;
		final FewsTimeSeriesHeader header1 = timeSeriesArrays.get(index).getHeader();
		final String unit = header1.getUnit();
		// Without unit conversions the value is printed as stored, with at most the decimals
		// implied by the parameter's resolution.
		if (unitConversions == null)
			return TextUtils.format(value, decimalSeparator, 0,
			                        TextUtils.getMaxNumberOfDecimalsFromResolution(header1.getParameter().getValueResolution()), charBuffer);
		final UnitConversion unitConverter = unitConversions.getUnitConverter(unit);
		// The resolution is scaled by the converter's multiplier so the decimal count fits the
		// converted unit; resolution 0.01 with multiplier 1000 passes 10.
		final int maxNumberOfDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(header1.getParameter().getValueResolution() * unitConverter.getMultiplier());
		return TextUtils.format(unitConverter.convert(value), decimalSeparator,
		                        0, maxNumberOfDecimals, charBuffer);
	}

	@Override
	public ValueSource getValueSource(final int timeSeriesIndex) {
		final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(timeSeriesIndex);
		// A missing value reports AUTOMATIC regardless of the stored value source.
		return timeSeriesArray.isMissingValue(0) ? ValueSource.AUTOMATIC : ValueSource.get(timeSeriesArray.getValueSource(0));
	}

	@Override
	public int getFlag(final int timeSeriesIndex) {
		return timeSeriesArrays.get(timeSeriesIndex).getFlag(0);
	}

	@Override
	public String getFlagName(int index) {
		byte flag = timeSeriesArrays.get(index).getFlag(0);
		// Without flag conversions the numeric flag byte is returned as text.
		return flagConversions == null ? String.valueOf(flag) : flagConversions.convertToName(flag);
	}

	@Override
	public String getFlagSource(int index) {
		return toFlagSourceString(timeSeriesArrays.get(index).getFlagSource(0));
	}

	@Nullable
	private String toFlagSourceString(final byte flagSource) {
		if (flagSource == FlagSource.Bytes.NONE)
			return null;
		final FlagSource flagSource1 = FlagSource.get(flagSource);
		if (flagSource1 == FlagSource.NONE)
			return null;
		if (flagSource1 != null)
			return flagSource1.getId();
		final CustomFlagSource customFlagSource = customFlagSources.get(flagSource);
		return customFlagSource != null ? customFlagSource.getId() : null;
	}

	@Override
	public int getFlagSourceColumnsCount(int oIndex) {
		return timeSeriesArrays.get(oIndex).getFlagSourceColumnCount();
	}

	@Nullable
	public String getFlagSourceColumnId(int oIndex, int colIndex) {
		FlagSourceColumn flagSourceColumn = flagSourceColumns.get(colIndex);
		return flagSourceColumn == null ? null : flagSourceColumn.getId();
	}

	@Override
	public int getFlagSourceColumnIndex(int index, final String flagSourceColumn) {
		// Returns -1 when the region has no column of that name; a null name is rejected.
		Arguments.require.notNull(flagSourceColumn);
		FlagSourceColumn column = flagSourceColumns.get(flagSourceColumn);
		return column == null ? -1 : column.getIndex();
	}

	@Override
	public String getColumnFlagSource(int index, int colIndex) {
		// Reads the column flag source at index 0 under the storage key of the region column at
		// colIndex.
		return toFlagSourceString(timeSeriesArrays.get(index).getColumnFlagSource(0, flagSourceColumns.get(colIndex).getStorageKey()));
	}

	@Override
	public String getStringFlag(final int timeSeriesIndex) {
		// Unlike getFlagName, this never applies flag conversions.
		return String.valueOf(getFlag(timeSeriesIndex));
	}

	@Override
	public Flag getEnumFlag(final int timeSeriesIndex) {
		return Flag.get(timeSeriesArrays.get(timeSeriesIndex).getFlag(0));
	}

	@Override
	public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag(final int timeSeriesIndex) {
		return OutOfDetectionRangeFlag.get(timeSeriesArrays.get(timeSeriesIndex).getOutOfDetectionRangeFlag(0));
	}

	@Override
	public State getState(final int timeSeriesIndex) {
		return State.get(timeSeriesArrays.get(timeSeriesIndex).getState(0));
	}

	@Override
	public String getComment(final int timeSeriesIndex) {
		return timeSeriesArrays.get(timeSeriesIndex).getComment(0);
	}

	@Override
	public String getUser(final int timeSeriesIndex) {
		return timeSeriesArrays.get(timeSeriesIndex).getUser(0);
	}

	@Override
	public Properties getProperties(int oIndex) {
		return timeSeriesArrays.get(oIndex).getProperties(0);
	}

	@Override
	public Properties getSampleProperties() {
		return sample.getProperties();
	}

	@Override
	public String getSampleId() {
		return sample.getExternalSampleId();
	}

	@Override
	public String getDetectionSymbol(final int timeSeriesIndex) {
		// Detection symbol of the out-of-detection-range flag stored at index 0.
		return OutOfDetectionRangeFlag.get(timeSeriesArrays.get(timeSeriesIndex).getOutOfDetectionRangeFlag(0)).getDetectionSymbol();
	}

	@Override
	public boolean isEmptyTimeSeries(final int index) {
		return timeSeriesArrays.get(index).isEmpty();
	}
}
