/*
 * Builds one FssEnv per FSS index from environment variables named FEWS_FSS_INDEX_<n>_<setting> or
 * FEWS_FSS_INDEX_<n>_TO_<m>_<setting>; a range key applies its setting to every index from n to m.
 * getFssEnv parses each key into an index range and a setting name, fills one mutable Builder per
 * index and works out which FSS wakes which. It rejects chains of waking, then freezes each
 * Builder into an immutable FssEnv, and getEnv looks one up by index.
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
import nl.ixvodex.util.function.BiConsumer;

public final class FssEnv {
    public static final Clasz<FssEnv> clasz = Clasz.get(FssEnv.class);

    private final int fssIndex;
    private final int awakenedBy;
    private final boolean wakingUpOthers;
    private final UrlUserPassword urlUserPassword;
    private final String clientConfigFileName;
    private final String fssGroup;

    private FssEnv(Builder b) {
        // Only the database user and password may be left unset; awakenedBy must be -1, meaning
        // this FSS itself, or a non-negative index.
        Arguments.require.notNull(b).notNull(b.fssGroup).notNull(b.clientConfigFileName)
                .notNull(b.databaseUrl).notNull(b.databaseLabel)
                .notNegative(b.fssIndex)
                .isTrue(b.awakenedBy == -1 || b.awakenedBy >= 0);
        fssIndex = b.fssIndex;
        awakenedBy = b.awakenedBy == -1 ? fssIndex : b.awakenedBy;
        wakingUpOthers = b.wakingUpOthers;
        fssGroup = b.fssGroup;
        urlUserPassword = UrlUserPassword.create(b.databaseUrl, b.databaseUser, b.databasePassword).withLabel(b.databaseLabel);
        clientConfigFileName = b.clientConfigFileName;
    }

    public int getFssIndex() {
        return fssIndex;
    }

    public int getAwakenedBy() {
        return awakenedBy;
    }

    /**
     * False when no AWAKENED_BY_FSS_INDEX was given, because awakenedBy then equals fssIndex.
     */
    public boolean isAwakenedByOther() {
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

    public static FssEnv[] getFssEnv() throws Exception {
        IntMap<Builder> envBuilders = new IntMap<>();
        // parseKey returns null for variables without the FEWS_FSS_INDEX_ prefix, so those are
        // skipped; an unknown setting name aborts the whole call.
        CollectionUtils.forEach(SystemUtils.getenv(), (BiConsumer<String, String, Exception>) (k, v) -> {
            Box<IntRange, String> key = parseKey(k);
            if (key == null) return;
            key.getObject0().forEach((index) -> {
                try {
                    // The lambda cannot declare checked exceptions, so parse failures are passed
                    // on unchanged through sneakyThrow.
                    parseValue(k, v, envBuilders.computeIfAbsent(index, i -> new Builder(i)), key.getObject1());
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });

        });

        // First pass: each FSS woken by another marks its waker. For example, FSS 2 with
        // AWAKENED_BY_FSS_INDEX=0 sets wakingUpOthers on builder 0.
        envBuilders.forEachValue(b -> {
            if (b.awakenedBy == -1) b.awakenedBy = b.fssIndex;
            if (b.awakenedBy != b.fssIndex) {
                envBuilders.get(b.awakenedBy).wakingUpOthers = true;
            }
        });
        // This pass runs only after all waker flags are set. It rejects an FSS that is both woken
        // by another and waking others, e.g. FSS 0 woken by 1 while FSS 2 is woken by 0.
        envBuilders.forEachValue(b -> {
            if (b.awakenedBy != b.fssIndex && b.wakingUpOthers) {
                throw new IllegalArgumentException(String.format("Invalid FEWS environment variables, FSS %d is awakened by %d while responsible of awakening others", b.fssIndex, b.awakenedBy));
            }
        });

        ArrayBuilder<FssEnv> result = clasz.newArrayBuilder();
        envBuilders.forEachValue(b -> result.add(new FssEnv(b)));
        return result.build();
    }

    /**
     * Linear scan; an index with no variables at all throws instead of returning null.
     */
    public static FssEnv getEnv(FssEnv[] fssEnvs, int fssIndex) throws Exception {
        for (FssEnv fssEnv : fssEnvs) if (fssEnv.fssIndex == fssIndex) return fssEnv;
        throw new Exception("No env found for fssIndex " + fssIndex);
    }

    private static void parseValue(String k, String v, Builder b, String s) throws Exception {
        switch (s) {
            case "DATABASE_URL":
                // The full variable name is kept as the label of the database connection.
                b.databaseLabel = k;
                b.databaseUrl = v;
                break;
            case "DATABASE_USER":
                b.databaseUser = v;
                break;
            case "DATABASE_ENCRYPTED_PASSWORD":
                try {
                    b.databasePassword = EncryptionUtils.decrypt(v, "ENCRYPTION_KEY_PLACEHOLDER");
                } catch (Exception e) {
                    throw new Exception("Invalid encrypted password for env " + k);
                }
                break;
            case "GROUP":
                b.fssGroup = v;
                break;
            case "CLIENT_CONFIG_FILE_NAME":
                b.clientConfigFileName = v;
                break;
            case "AWAKENED_BY_FSS_INDEX":
                try {
                    b.awakenedBy = Integer.parseInt(v);
                } catch (Exception e) {
                    throw new Exception("Only integer values are allowed for env " + k);
                }
                break;
            default:
                // Any other suffix, such as a misspelled setting, is rejected and the message
                // gives the name and value.
                throw new Exception("Invalid env " + k + "=" + v);
        }
    }

    private static Box<IntRange, String> parseKey(String k) throws Exception {
        if (!k.startsWith("FEWS_FSS_INDEX_")) return null;

        // Records the positions of the first ten underscores. For FEWS_FSS_INDEX_0_TO_4_GROUP
        // these are 4, 8, 14, 16, 19 and 21. The text between indices[2] and indices[3] gives 0,
        // the text between indices[4] and indices[5] gives 4, and the setting is GROUP.
        int[] indices = new int[10];
        findCharPositions(k, '_', indices);
        assert indices[0] != -1;
        assert indices[1] != -1;
        assert indices[2] != -1;
        assert indices[3] != -1;
        int firstFssIndex = TextUtils.tryParseInt(k.substring(indices[2] + 1, indices[3]), -1);
        int lastFssIndex;
        String s;
        if (k.contains("_TO_")) {
            assert indices[4] != -1;
            assert indices[5] != -1;
            lastFssIndex = TextUtils.tryParseInt(k.substring(indices[4] + 1, indices[5]), -1);
            assert lastFssIndex != -1;
            s = k.substring(indices[5] + 1);
        } else {
            // A single-index key such as FEWS_FSS_INDEX_3_GROUP gives the range 3 to 3.
            lastFssIndex = firstFssIndex;
            s = k.substring(indices[3] + 1);
        }
        return new Box<>(IntRange.create(firstFssIndex, lastFssIndex), s);
    }

    /**
     * Slots left unused are filled with -1, and underscores beyond the array length are ignored.
     */
    private static void findCharPositions(String s, char target, int[] indices) {
        int count = 0;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (count >= indices.length) break;
            if (s.charAt(i) == target) indices[count++] = i;
        }
        while (count < indices.length) indices[count++] = -1;
    }

    // rethrows a checked exception from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Mutable collector for one FSS. awakenedBy starts as its own index, so only an explicit
     * variable changes it.
     */
    private static final class Builder {
        private final int fssIndex;
        private int awakenedBy;
        private boolean wakingUpOthers = false;
        private String databaseLabel = null;
        private String databaseUrl = null;
        private String databaseUser = null;
        private String databasePassword = null;
        private String clientConfigFileName = null;
        private String fssGroup = null;

        private Builder(int fssIndex) {
            this.fssIndex = fssIndex;
            awakenedBy = fssIndex;
        }
    }
}
