/*
 * Holds one immutable point of a branch: an optional geo point, a chainage, label, description,
 * threshold value set id and seven cross-section levels, each NaN when absent. createFromCastor
 * fills all of them from a parsed node point, while the public constructor leaves every level NaN,
 * and cloneWithNewChainage keeps all but the chainage. Branch reads the levels to set its level
 * flags and reads the geo point, label and chainage to build its geometry.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.NodePointComplexType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Object to hold a branch point
 *
 */
@Immutable
public final class BranchPoint implements MemorySizeProvider, FastEquals<BranchPoint>
{
	public static final Clasz<BranchPoint> clasz = Clasz.get(BranchPoint.class);
	private final @Nullable GeoPoint geoPoint;
	private final double chainage;
	private final @Nullable String label;
	private final @Nullable String description;
	private final @Nullable String thresholdValueSetId;
	private @Nullable String cachedToString = null;
	private final double zLevel;
	private final double leftMainChannelLevel;
	private final double rightMainChannelLevel;
	private final double leftBackLevel;
	private final double rightBackLevel;
	private final double leftFloodPlainLevel;
	private final double rightFloodPainLevel;

	public static BranchPoint createFromCastor(final NodePointComplexType castorNodePoint, GeoDatum geoDatum)
	{
		final GeoPoint geoPoint;
		{
			double x = 0;
			double y = 0;
			// x and y are taken only as a pair; with just one present, both stay 0.
			if(castorNodePoint.hasX() && castorNodePoint.hasY())
			{
				x = castorNodePoint.getX();
				y = castorNodePoint.getY();
			}
			double z = 0;
			if(castorNodePoint.hasZ())
			{
				z = castorNodePoint.getZ();
			}
			geoPoint = geoDatum.createXYZ(x, y, z);
		}

		final double chainage = castorNodePoint.getChainage();
		final String label = castorNodePoint.getLabel();
		final String description = castorNodePoint.getDescription();
		final String thresholdValueSetId = castorNodePoint.getThresholdValueSetId();

		// Unlike the geo point's z, which falls back to 0, each absent level is NaN, and Branch
		// reads NaN as that level missing at this point.
		final double zLevel = castorNodePoint.hasZ() ? castorNodePoint.getZ() : Float.NaN;
		final double leftMainChannelLevel = castorNodePoint.hasZ_lmc() ? castorNodePoint.getZ_lmc() : Float.NaN;
		final double rightMainChannelLevel = castorNodePoint.hasZ_rmc() ? castorNodePoint.getZ_rmc() : Float.NaN;
		final double leftBankLevel = castorNodePoint.hasZ_lb() ? castorNodePoint.getZ_lb() : Float.NaN;
		final double rightBackLevel = castorNodePoint.hasZ_rb() ? castorNodePoint.getZ_rb() : Float.NaN;
		final double leftFloodPlainLevel = castorNodePoint.hasZ_lfp() ? castorNodePoint.getZ_lfp() : Float.NaN;
		final double rightFloodPlainLevel = castorNodePoint.hasZ_rfp() ? castorNodePoint.getZ_rfp() : Float.NaN;

		return new BranchPoint(geoPoint, chainage, label, description, thresholdValueSetId, zLevel,
			leftMainChannelLevel, rightMainChannelLevel, leftBankLevel, rightBackLevel, leftFloodPlainLevel,
			rightFloodPlainLevel);
	}

	/**
	 * Stores the values as given, with no checks; it is reached only from createFromCastor, the
	 * public constructor and cloneWithNewChainage.
	 */
	private BranchPoint(@Nullable final GeoPoint geoPoint, final double chainage, @Nullable final String label,
					@Nullable final String description, @Nullable final String thresholdValueSetId,
					final double zLevel, final double leftMainChannelLevel, final double rightMainChannelLevel,
					final double leftBackLevel, final double rightBackLevel, final double leftFloodPlainLevel,
					final double rightFloodPainLevel)
	{
		this.geoPoint = geoPoint;
		this.chainage = chainage;
		this.label = label;
		this.description = description;
		this.thresholdValueSetId = thresholdValueSetId;
		this.zLevel = zLevel;
		this.leftMainChannelLevel = leftMainChannelLevel;
		this.rightMainChannelLevel = rightMainChannelLevel;
		this.leftBackLevel = leftBackLevel;
		this.rightBackLevel = rightBackLevel;
		this.leftFloodPlainLevel = leftFloodPlainLevel;
		this.rightFloodPainLevel = rightFloodPainLevel;
	}

	public BranchPoint(final GeoPoint geoPoint, final double chainage,
					@Nullable final  String label,
					@Nullable final String description, @Nullable final String thresholdValueSetId)
	{
		// Float.NaN widens to double NaN, so all seven levels read as absent and a Branch made
		// only of such points has every level flag false.
		this(geoPoint, chainage, label, description, thresholdValueSetId, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
			Float.NaN, Float.NaN);
	}

	/**
	 * Used by Branch.createCopyNewChainageUnit; every other field, levels included, is carried
	 * over unchanged.
	 */
	public BranchPoint cloneWithNewChainage(final double newChainage)
	{
		return new BranchPoint(this.geoPoint, newChainage, this.label, this.description, this.thresholdValueSetId,
			this.zLevel, this.leftMainChannelLevel, this.rightMainChannelLevel, this.leftBackLevel, this.rightBackLevel,
			this.leftFloodPlainLevel, this.rightFloodPainLevel);
	}

	public @Nullable GeoPoint getGeoPoint()
	{
		return geoPoint;
	}

	public double getChainage()
	{
		return chainage;
	}

	public @Nullable String getLabel()
	{
		return label;
	}

	public @Nullable String getDescription()
	{
		return description;
	}

	public @Nullable String getThresholdValueSetId()
	{
		return thresholdValueSetId;
	}

	@Override
	public boolean equals(final @Nullable Object obj)
	{
		return (obj instanceof BranchPoint) && fastEquals((BranchPoint) obj);
	}

	/**
	 * Equality covers chainage, geo point and label only; description, threshold value set id and
	 * levels are ignored. The chainage hashes are compared first as a cheap reject.
	 */
	@Override public boolean fastEquals(final @Nullable BranchPoint other)
	{
		if(this == other) return true;
		if(other == null) return false;
		if(this.hashCode() != other.hashCode()) return false;
		if(this.chainage != other.chainage) return false;
		if(this.geoPoint != null ? !this.geoPoint.equals(other.geoPoint) : other.geoPoint != null) return false;
		if(!TextUtils.equals(this.label, other.label)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// Hashes only the chainage, which fastEquals requires to match.
		return Double.hashCode(this.chainage);
	}

	@Override
	public String toString()
	{
		if(cachedToString != null) return cachedToString;
		// Prints label:chainage, appending :geoPoint when a geo point exists; a null label prints
		// as null.
		cachedToString = String.format("%s:%s", label, chainage);
		if(geoPoint != null) cachedToString += ":"+geoPoint.toString();
		return cachedToString;
	}

	double getZLevel()
	{
		return zLevel;
	}

	public double getLeftMainChannelLevel()
	{
		return leftMainChannelLevel;
	}

	public double getRightMainChannelLevel()
	{
		return rightMainChannelLevel;
	}

	public double getLeftBankLevel()
	{
		return leftBackLevel;
	}

	public double getRightBankLevel()
	{
		return rightBackLevel;
	}

	public double getLeftFloodPlainLevel()
	{
		return leftFloodPlainLevel;
	}

	public double getRightFloodPlainLevel()
	{
		return rightFloodPainLevel;
	}

	@Override public long getMemorySize()
	{
		// Returns 0 for an instance already counted, so a point shared between branches adds its
		// size once.
		if(MemorySizeUtils.isAlreadyCounted(this))
		{
			return 0;
		}
		return clasz.getShallowMemorySize()
			+ MemorySizeUtils.sizeOf(this.geoPoint)
			+ MemorySizeUtils.sizeOf(this.label)
			+ MemorySizeUtils.sizeOf(this.description)
			+ MemorySizeUtils.sizeOf(this.thresholdValueSetId);
	}
}
