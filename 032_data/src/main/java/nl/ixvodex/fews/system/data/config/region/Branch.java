/*
 * Builds immutable branches, each an ordered run of branch points along a chainage axis with
 * optional up and down nodes and a zone. A branch comes either from a parsed branches config
 * element or from the profile geometry of a location or chainage location set. Both factories and
 * createCopyNewChainageUnit go through the private constructor, which validates the fields and
 * scans the points once to record which of seven level kinds appear. getGeometry turns the points
 * into a ProfileGeometry built lazily and kept.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.BranchComplexType;
import nl.ixvodex.fews.castor.NodePointComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Object to hold branch data.
 *
 */
@Immutable
public final class Branch implements MemorySizeProvider, FastEquals<Branch>
{
	public static final Clasz<Branch> clasz = Clasz.get(Branch.class);

	private final String id;
	private final String name;
	private final double startChainage;
	private final double endChainage;
	private final @Nonnull BranchPoint[] points;
	private final @Nullable String upNode;
	private final @Nullable String downNode;
	private final @Nullable String zone;
	/**
	 * Filled on the first toString call and kept, since the fields it is built from never change
	 * after construction.
	 */
	private @Nullable String cachedToString = null;
	/**
	 * Built on the first getGeometry call from the points and reused afterwards; it adds to
	 * getMemorySize once built.
	 */
	private @Nullable ProfileGeometry geometry = null;
	private final ConfigFile configFile;
	private final AttributeDef labelAttributeDef;
	/**
	 * One flag per level kind, set in the constructor when at least one point has a non-NaN value:
	 * 0 left main channel, 1 right main channel, 2 left bank, 3 right bank, 4 left flood plain, 5
	 * right flood plain, 6 z.
	 */
	private final boolean[] hasLevel = new boolean[7];

	/**
	 * Converts one parsed branch element into a Branch, keeping its config file for error
	 * messages; throws DataStoreException when point chainages go down or fall outside the start
	 * and end chainage.
	 */
	static Branch getBranchFromCastor(
		@Nonnull BranchComplexType castorBranch,
		@Nonnull GeoDatum geoDatum, ConfigFile configFile)
		throws DataStoreException
	{
		Arguments.require.notNull(castorBranch);
		{
			final String id = castorBranch.getId();
			final String branchName;
			if(castorBranch.getBranchName() == null || castorBranch.getBranchName().trim().isEmpty())
			{
				branchName = id;
			}
			else
			{
				branchName = castorBranch.getBranchName();
			}

			final double startChainage;
			if(castorBranch.hasStartChainage())
			{
				startChainage = castorBranch.getStartChainage();
			}
			else
			{
				// An absent start chainage is held as NaN and is then passed to the constructor's
				// notNaN check.
				startChainage = Float.NaN;
			}

			final double endChainage;
			if(castorBranch.hasEndChainage())
			{
				endChainage = castorBranch.getEndChainage();
			}
			else
			{
				endChainage = Float.NaN;
			}

			final NodePointComplexType[] pt = castorBranch.getPt();
			final BranchPoint[] points = new BranchPoint[pt.length];
			// Starts at negative infinity so the first point passes the ascending check whatever
			// its chainage.
			double previousChainage = Double.NEGATIVE_INFINITY;
			for(int i = 0; i < pt.length; i++)
			{
				final BranchPoint point = BranchPoint.createFromCastor(pt[i], geoDatum);
				points[i] = point;
				final double chainage = point.getChainage();
				// Strict less-than lets equal chainages repeat: 0, 5, 5 passes, while 0, 5, 3
				// throws at the third point.
				if(chainage < previousChainage)
				{
					throw new DataStoreException(
						String.format("Chainage should be ascending %s should be large than %s" +
							" branch id:%s" +
							" point label:%s" +
							"%n%s", chainage, previousChainage, id, point.getLabel(), configFile));
				}
				// Bounds are inclusive: with range 0 to 100, points at 0 and 100 pass and 100.5
				// throws. A comparison with a NaN bound is false, so a NaN side is not checked
				// here.
				if(chainage < startChainage || chainage > endChainage)
				{
					throw new DataStoreException(
						String.format("Point lies outside branch chainage range: " +
							"branch id:%s " +
							" point label: %s" +
							"%n%s", id, point.getLabel(), configFile));
				}
				previousChainage = chainage;
			}

			final String upNode = castorBranch.getUpNode();
			final String downNode = castorBranch.getDownNode();
			final String zone = castorBranch.getZone();

			return new Branch(id, branchName, startChainage, endChainage, points, upNode, downNode, zone,
				configFile, AttributeDef.NONE);
		}
	}

	/**
	 * Without a chainage location set, the id, name and points come from the location and its
	 * profile geometry; with one, they come from the set and its points geometry at the given
	 * time, with labels resolved through regionConfig. Start and end chainage are the first and
	 * last point's chainage, so at least one point must remain. The result has no nodes, no zone
	 * and ConfigFile.NONE.
	 */
	public static Branch createBranchFromProfileGeometry(
		@Nonnull final ProfileGeometry profileGeometry,
		final Location location,
		final @Nullable LocationSet chainageLocationSet,
		final long time, RegionConfig regionConfig)
	{
		Arguments.require.notNull(profileGeometry);
		final String id = chainageLocationSet == null ? location.getId() : chainageLocationSet.getId();
		final String name = chainageLocationSet == null ? location.getName() : chainageLocationSet.getName();
		final AttributeDef labelAttributeDef = chainageLocationSet == null
			? AttributeDef.NONE
			: chainageLocationSet.getLabelAttributeDef();

		final BranchPoint[] points = chainageLocationSet == null
			? getBranchPoints(profileGeometry)
			: getBranchPointsFromChainageLocationSet(
				(ProfileGeometry) chainageLocationSet.getPointsGeometry(time),
				time,
				labelAttributeDef, regionConfig);

		final double startChainage = points[0].getChainage();
		final double endChainage = points[points.length - 1].getChainage();
		return new Branch(id, name, startChainage, endChainage, points, null, null, null,
			ConfigFile.NONE, labelAttributeDef);
	}

	/**
	 * Makes one point per geometry entry that has a chainage, with the entry's label and no
	 * description; entries with NaN chainage stay null and the array goes to removeNull, so a
	 * four-entry geometry with one NaN yields three points.
	 */
	private static BranchPoint[] getBranchPoints(@Nonnull ProfileGeometry profileGeometry)
	{
		final BranchPoint[] branchPoints = new BranchPoint[profileGeometry.size()];
		for(int i = 0, l = profileGeometry.size(); i < l; ++i)
		{
			final double chainage = profileGeometry.getChainage(i);
			if(!Double.isNaN(chainage))
			{
				final String label = profileGeometry.getLabel(i);
				branchPoints[i] = new BranchPoint(GeometryUtils.getPoint(profileGeometry, i), chainage, label, null, null);
			}
		}
		return BranchPoint.clasz.removeNull(branchPoints);
	}

	/**
	 * Treats each geometry label as a location id. The point label is that id unless a label
	 * attribute is set and the location exists, in which case it is the location's attribute text
	 * at the given time; the description is the location name, or the id when the location is
	 * unknown.
	 */
	private static BranchPoint[] getBranchPointsFromChainageLocationSet(
		@Nonnull final ProfileGeometry geometry,
		long time,
		@Nonnull final nl.ixvodex.fews.system.data.config.region.AttributeDef labelAttributeDef,
		RegionConfig regionConfig)
	{
		final BranchPoint[] branchPoints = new BranchPoint[geometry.size()];
		for(int i = 0, l = geometry.size(); i < l; ++i)
		{
			final String locationId = geometry.getLabel(i);
			final double chainage = geometry.getChainage(i);
			assert locationId != null;
			final Location location = regionConfig.getLocations().get(locationId);
			final String label = labelAttributeDef.isNone() || location == null ?
				locationId : location.getAttributes(time).getText(TaskRunDescriptor.NONE, labelAttributeDef);
			final String locationName = location != null ? location.getName() : locationId;
			branchPoints[i] = new BranchPoint(GeometryUtils.getPoint(geometry, i), chainage, label, locationName, null);
		}
		return BranchPoint.clasz.removeNull(branchPoints);
	}

	public boolean hasLeftMainChannelLevel()
	{
		return hasLevel[0];
	}

	public boolean hasRightMainChannelLevel()
	{
		return hasLevel[1];
	}

	public boolean hasLeftBankLevel()
	{
		return hasLevel[2];
	}

	public boolean hasRightBankLevel()
	{
		return hasLevel[3];
	}

	public boolean hasLeftFloodPlainLevel()
	{
		return hasLevel[4];
	}

	public boolean hasRightFloodPlainLevel()
	{
		return hasLevel[5];
	}

	public boolean hasZLevel()
	{
		return hasLevel[6];
	}

	/**
	 * Validates its inputs, then ORs each point's non-NaN levels into hasLevel. The points array
	 * is stored as given, not copied.
	 */
	private Branch(
		@Nullable final String id, @Nullable final String name,
		final double startChainage, final double endChainage,
		final @Nonnull BranchPoint points[],
		final @Nullable String upNode,
		final @Nullable String downNode,
		final @Nullable String zone,
		final ConfigFile configFile,
		final AttributeDef anAttributeDef)
	{
		Arguments.require.notNull(id).notNull(name)
			.notNaN(startChainage).notNaN(endChainage)
			.notNull(points)
			.nullable(upNode).nullable(zone).notNull(configFile)
			.notNull(anAttributeDef)
			.min(2, points.length);

		this.id = id;
		this.name = name;
		this.startChainage = startChainage;
		this.endChainage = endChainage;
		this.points = points;
		this.labelAttributeDef = anAttributeDef;
		for(BranchPoint point : points)
		{
			if(!Double.isNaN(point.getLeftMainChannelLevel()))
			{
				hasLevel[0] = true;
			}
			if(!Double.isNaN(point.getRightMainChannelLevel()))
			{
				hasLevel[1] = true;
			}
			if(!Double.isNaN(point.getLeftBankLevel()))
			{
				hasLevel[2] = true;
			}
			if(!Double.isNaN(point.getRightBankLevel()))
			{
				hasLevel[3] = true;
			}
			if(!Double.isNaN(point.getLeftFloodPlainLevel()))
			{
				hasLevel[4] = true;
			}
			if(!Double.isNaN(point.getRightFloodPlainLevel()))
			{
				hasLevel[5] = true;
			}
			if(!Double.isNaN(point.getZLevel()))
			{
				hasLevel[6] = true;
			}
		}
		this.upNode = upNode;
		this.downNode = downNode;
		this.zone = zone;
		this.configFile = configFile;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public double getStartChainage()
	{
		return startChainage;
	}

	public double getEndChainage()
	{
		return endChainage;
	}

	public int getPointsCount()
	{
		return points.length;
	}

	/**
	 * Returns the shared point object; an index outside 0 to getPointsCount() - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BranchPoint getPoint(final int i)
	{
		return points[i];
	}

	public AttributeDef getLabelAttributeDef()
	{
		return labelAttributeDef;
	}

	/**
	 * Returns a new array, so callers cannot reorder or replace this branch's points, though the
	 * point objects themselves are shared.
	 */
	public BranchPoint[] getBranchPoints()
	{
		final BranchPoint[] branchPoints = new BranchPoint[points.length];
		System.arraycopy(points, 0, branchPoints, 0, points.length);
		return branchPoints;
	}

	public @Nullable String getUpNode()
	{
		return upNode;
	}

	public @Nullable String getDownNode()
	{
		return downNode;
	}

	public @Nullable String getZone()
	{
		return zone;
	}

	@Override
	public String toString()
	{
		// Builds id:name:start:end and appends up node, down node and zone only when present, so a
		// branch with just a zone prints as id:name:start:end:zone.
		if(cachedToString != null) return cachedToString;
		cachedToString = String.format("%s:%s:%s:%s", id, name, startChainage, endChainage);
		if(upNode != null) cachedToString += ":" + upNode;
		if(downNode != null) cachedToString += ":" + downNode;
		if(zone != null) cachedToString += ":" + zone;
		return cachedToString;
	}

	@Override
	public boolean equals(final @Nullable Object obj)
	{
		return (obj instanceof Branch) && fastEquals((Branch) obj);
	}

	/**
	 * Compares hashes (the id hash) first as a cheap reject, then nodes, chainages, id, name and
	 * zone. Points, config file and label attribute are not compared, so branches that differ only
	 * in their points are equal.
	 */
	@Override public boolean fastEquals(final @Nullable Branch that)
	{
		if(this == that) return true;
		if(that == null) return false;
		if(this.hashCode() != that.hashCode()) return false;
		if(!TextUtils.internEquals(this.downNode, that.downNode)) return false;
		if(this.endChainage != that.endChainage) return false;
		if(this.startChainage != that.startChainage) return false;
		if(!TextUtils.internEquals(this.upNode, that.upNode)) return false;
		if(!TextUtils.equals(this.id, that.id)) return false;
		if(!TextUtils.equals(this.name, that.name)) return false;
		if(!TextUtils.equals(this.zone, that.zone)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return this.id.hashCode();
	}

	/**
	 * Copies each point's geo point, label and chainage into parallel arrays in point order and
	 * wraps them in one ProfileGeometry, cached for later calls.
	 */
	public ProfileGeometry getGeometry()
	{
		if(geometry != null) return geometry;

		final GeoPoint[] points = GeoPoint.clasz.newArray(this.points.length);
		final String[] labels = Clasz.strings.newArray(this.points.length);
		final double[] chainages = Clasz.doubles.newArray(this.points.length);
		for(int i = 0; i < this.points.length; i++)
		{
			final BranchPoint branchPoint = this.points[i];
			points[i] = branchPoint.getGeoPoint();
			labels[i] = branchPoint.getLabel();
			chainages[i] = branchPoint.getChainage();
		}
		final ProfileGeometry profileGeometry = new ProfileGeometry(chainages, points, labels);
		this.geometry = profileGeometry;
		return profileGeometry;
	}

	/**
	 * Returns a new branch whose point chainages and start and end chainage are run through
	 * unitConversion. Each value is narrowed to float before converting, so precision beyond float
	 * is lost. Levels, labels and the other fields are carried over.
	 */
	public Branch createCopyNewChainageUnit(final UnitConversion unitConversion)
	{
		Arguments.require.notNull(unitConversion);
		final BranchPoint[] newPoints = BranchPoint.clasz.newArrayFromMapped(
			this.points, (BranchPoint branchPoint) -> branchPoint.cloneWithNewChainage(
				unitConversion.convert((float) branchPoint.getChainage())));
		return new Branch(
			this.id, this.name, unitConversion.convert((float) this.startChainage),
			unitConversion.convert((float) this.endChainage), newPoints, this.upNode, this.downNode,
			this.zone, this.configFile, this.labelAttributeDef);
	}

	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	/**
	 * Returns 0 when this branch was already counted, so a shared branch adds its size once;
	 * configFile and labelAttributeDef are not in the sum.
	 */
	@Override public long getMemorySize()
	{
		if(MemorySizeUtils.isAlreadyCounted(this))
		{
			return 0;
		}
		return clasz.getShallowMemorySize()
			+ MemorySizeUtils.sizeOf(this.points)
			+ MemorySizeUtils.sizeOf(this.upNode)
			+ MemorySizeUtils.sizeOf(this.downNode)
			+ MemorySizeUtils.sizeOf(this.zone)
			+ MemorySizeUtils.sizeOf(this.geometry)
			+ MemorySizeUtils.sizeOf(this.cachedToString);
	}
}
