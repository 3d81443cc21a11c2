/*
 * Reads the process environment into one FssEnv per FSS index. parseKey splits each variable named
 * FEWS_FSS_INDEX_<n>_<SETTING> or FEWS_FSS_INDEX_<a>_TO_<b>_<SETTING> into an index range and a
 * setting name. parseValue then stores the value in a Builder for every index in that range.
 * getFssEnv flags each FSS that another one names as its awakener, rejects setups where a woken
 * FSS must also wake others, and builds the objects, whose constructor checks required settings.
 * getEnv then picks one object out of the array by index.
 */
package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UrlUserPassword;

public final class FssEnv {
	public static final Clasz<FssEnv> clasz = Clasz.get(FssEnv.class);

	private final int fssIndex;
	private final int awakenedBy;
	private final boolean wakingUpOthers;
	private final UrlUserPassword urlUserPassword;
	private final String clientConfigFileName;
	private final String fssGroup;

	/**
	 * Fails unless group, client config file name, database URL and label are set and the index is
	 * not negative; database user and password may stay unset. An awakenedBy of -1 is replaced by
	 * the FSS's own index, so isAwakenedByOther returns false for it.
	 */
	private FssEnv(final Builder builder) {
		Arguments.require.notNull(builder)
				.notNull(builder.fssGroup)
				.notNull(builder.clientConfigFileName)
				.notNull(builder.databaseUrl)
				.notNull(builder.databaseLabel)
				.notNegative(builder.fssIndex)
				.isTrue(builder.awakenedBy == -1 || builder.awakenedBy >= 0);

		this.fssIndex = builder.fssIndex;
		this.awakenedBy = builder.awakenedBy == -1 ? this.fssIndex : builder.awakenedBy;
		this.wakingUpOthers = builder.wakingUpOthers;
		this.fssGroup = builder.fssGroup;
		this.urlUserPassword = UrlUserPassword.create(builder.databaseUrl, builder.databaseUser, builder.databasePassword)
				.withLabel(builder.databaseLabel);
		this.clientConfigFileName = builder.clientConfigFileName;
	}

	public int getFssIndex() {
		return fssIndex;
	}

	public int getAwakenedBy() {
		return awakenedBy;
	}

	public boolean isAwakenedByOther() {
		// True only when a different awakener index was configured, because the constructor maps
		// -1 to the own index.
		return awakenedBy != fssIndex;
	}

	public boolean isWakingUpOthers() {
		return wakingUpOthers;
	}

	public UrlUserPassword getUrlUserPassword() {
		return urlUserPassword;
	}

	public String getClientConfigFileName() {
		return clientConfigFileName;
	}

	public String getFssGroup() {
		return fssGroup;
	}

	//region Parse environment variables

	public static FssEnv[] getFssEnv() throws Exception {
		final IntMap<Builder> builders = new IntMap<>();
		// Every environment variable is visited; parseKey returns null for names without the
		// FEWS_FSS_INDEX_ prefix, and those are skipped.
		CollectionUtils.forEach(SystemUtils.getenv(), (String key, String value) -> {
			final Box<IntRange, String> indexRangeParameter = parseKey(key);
			if (indexRangeParameter == null) return;

			// A range key such as FEWS_FSS_INDEX_0_TO_2_GROUP applies the same value to indices 0,
			// 1 and 2, creating a builder for each index on first use.
			indexRangeParameter.getObject0().forEach(fssIndex -> {
				try {
					parseValue(key, value, builders.computeIfAbsent(fssIndex, Builder::new),
							indexRangeParameter.getObject1());
				} catch (final Throwable e) {
					// parseValue throws checked exceptions that this lambda cannot declare, so
					// rethrow passes them unchanged to the caller of getFssEnv.
					throw rethrow(e);
				}
			});
		});

		// This pass must finish before the check below, which reads the wakingUpOthers flags it
		// sets.
		builders.forEachValue(fssBuilder -> {
			if (fssBuilder.awakenedBy != fssBuilder.fssIndex)
				builders.get(fssBuilder.awakenedBy).wakingUpOthers = true;
		});

		// Example: FSS 2 is awakened by 1 and FSS 1 by 0. The first pass flagged FSS 1 as waking
		// up others while it is itself awakened, so this throws.
		builders.forEachValue(fssBuilder -> {
			if (fssBuilder.awakenedBy != fssBuilder.fssIndex && fssBuilder.wakingUpOthers)
				throw new IllegalArgumentException(String.format(
						"Invalid FEWS environment variables, FSS %d is awakened by %d while responsible of awakening others",
						fssBuilder.fssIndex, fssBuilder.awakenedBy));
		});

		final ArrayBuilder<FssEnv> builder = clasz.newArrayBuilder();
		// A missing required setting for any index makes the constructor throw here, and no result
		// is returned.
		builders.forEachValue(fssBuilder -> builder.add(new FssEnv(fssBuilder)));
		return builder.build();
	}

	/**
	 * Linear search that throws instead of returning null when no object has the index.
	 */
	public static FssEnv getEnv(FssEnv[] envs, int fssIndex) throws Exception {
		for (FssEnv env : envs)
			if (env.fssIndex == fssIndex) return env;

		throw new Exception("No env found for fssIndex " + fssIndex);
	}

	private static void parseValue(String envName,
								   String envValue,
								   Builder builder,
								   String setting) throws Exception {
		// setting is the key's tail after the index part; any tail not listed here fails the whole
		// parse.
		switch (setting) {
			case "DATABASE_URL":
				// The full variable name becomes the database label.
				builder.databaseLabel = envName;
				builder.databaseUrl = envValue;
				return;
			case "DATABASE_USER":
				builder.databaseUser = envValue;
				return;
			case "DATABASE_ENCRYPTED_PASSWORD":
				try {
					builder.databasePassword = EncryptionUtils.decrypt(envValue, "PLACEHOLDER_KEY_24_CHARS");
				} catch (final Exception e) {
					// The new message names only the variable, not its value or the decryption
					// error.
					throw new Exception("Invalid encrypted password for env " + envName);
				}
				return;
			case "GROUP":
				builder.fssGroup = envValue;
				return;
			case "CLIENT_CONFIG_FILE_NAME":
				builder.clientConfigFileName = envValue;
				return;
			case "AWAKENED_BY_FSS_INDEX":
				try {
					builder.awakenedBy = Integer.parseInt(envValue);
				} catch (final Exception e) {
					throw new Exception("Only integer values are allowed for env " + envName);
				}
				return;
			default:
				throw new Exception("Invalid env " + envName + "=" + envValue);
		}
	}

	/**
	 * @param key e.g. FEWS_FSS_INDEX_0_TO_1_DATABASE_PASSWORD
	 * @return [0 to 1, DATABASE_PASSWORD]
	 */
	private static Box<IntRange, String> parseKey(final String key) throws Exception {
		if (!key.startsWith("FEWS_FSS_INDEX_")) return null;

		// Holds the positions of the first ten underscores, with -1 in unused slots. In
		// FEWS_FSS_INDEX_3_TO_5_GROUP the underscores are at 4, 8, 14, 16, 19 and 21. The from
		// index lies between arr[2] and arr[3] ("3"), the to index between arr[4] and arr[5]
		// ("5"), and the setting follows arr[5] ("GROUP").
		final int[] arr = new int[10];
		findCharPositions(key, '_', arr);

		assert arr[0] != -1;
		assert arr[1] != -1;
		assert arr[2] != -1;
		assert arr[3] != -1;

		// A non-numeric index becomes -1.
		final int fromIndex = TextUtils.tryParseInt(key.substring(arr[2] + 1, arr[3]), -1);
		final int toIndex;
		final String setting;
		if (key.contains("_TO_")) {
			assert arr[4] != -1;
			assert arr[5] != -1;
			toIndex = TextUtils.tryParseInt(key.substring(arr[4] + 1, arr[5]), -1);
			assert toIndex != -1;
			setting = key.substring(arr[5] + 1);
		} else {
			toIndex = fromIndex;
			// Single-index form: FEWS_FSS_INDEX_0_DATABASE_URL gives range 0 to 0 and setting
			// DATABASE_URL.
			setting = key.substring(arr[3] + 1);
		}

		return new Box<>(IntRange.create(fromIndex, toIndex), setting);
	}

	/**
	 * Scans from the left, stops once the array is full, then sets the remaining slots to -1.
	 */
	private static void findCharPositions(String str, final char ch, final int[] positions) {
		int positionsIndex = 0;
		final int length = str.length();
		for (int strIndex = 0; strIndex < length && positionsIndex < positions.length; strIndex++)
			if (str.charAt(strIndex) == ch)
				positions[positionsIndex++] = strIndex;

		for (; positionsIndex < positions.length; positionsIndex++)
			positions[positionsIndex] = -1;
	}

	//endregion

	// lets checked exceptions pass through lambdas that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable leaves unwrapped; the
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
