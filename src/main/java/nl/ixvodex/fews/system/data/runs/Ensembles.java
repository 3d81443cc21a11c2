/*
 * Keeps canonical ensemble and ensemble member objects so equal values share one instance, and
 * writes and reads them as a cache section. Ensembles first seen at runtime pass through
 * addIfAbsent, which rebuilds each one from the members registered per ensemble id in
 * allMembersMap and records its id strings in uniqueStrings. get assembles a sorted Ensemble of
 * every member known for an id and caches it in the map until new members arrive. The cache layout
 * is a string table, then each id's full member list, then each member list as indexes into that
 * full list, and read consumes the sections in that same order.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Ensembles implements MemorySizeProvider {
    private static final Logger log = LogManager.getLogger();

    /**
     * Ensembles added through addIfAbsent that were not found in ensembleMemberLists; guarded by
     * synchronized (this) and emptied by clear.
     */
    private final UniqueList<Ensemble> newEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    /**
     * Maps an interned ensemble id to a box whose first value holds every member registered for
     * that id and whose second value is the sorted Ensemble built by get, or null when it must be
     * rebuilt.
     */
    private final ConcurrentMap<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap = new ConcurrentHashMap<String, Box<UniqueList<EnsembleMember>, Ensemble>>();
    /**
     * Backs intern(EnsembleMember) for every member other than MAIN.
     */
    private final ConcurrentMap<EnsembleMember, EnsembleMember> internedEnsembleMembers = new ConcurrentHashMap<EnsembleMember, EnsembleMember>();

    /**
     * Strings that must be present in the cache string table; read replaces the whole list with
     * the table it loads, so indexes in the file resolve against it.
     */
    private UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
    /**
     * Externally supplied list of known member lists; code here locks on the list object itself
     * when reading it, and read extends it with every list found in the cache.
     */
    private UniqueList<Ensemble> ensembleMemberLists;


    public Ensembles(UniqueList<Ensemble> ensembleMemberLists) {
        this.ensembleMemberLists = ensembleMemberLists;
    }

    public void setEnsembleMemberLists(UniqueList<Ensemble> ensembleMemberLists) {
        this.ensembleMemberLists = ensembleMemberLists;
    }

    /**
     * Returns the shared instance equal to the given ensemble, creating one only when neither list
     * holds it; ONLY_MAIN is returned as is.
     */
    public Ensemble addIfAbsent(Ensemble ensemble) {
        if (ensemble == Ensemble.ONLY_MAIN) {
            return Ensemble.ONLY_MAIN;
        }
        // The supplied list is checked under its own lock first, so a known ensemble never takes
        // this object's lock.
        synchronized (ensembleMemberLists) {
            Ensemble en = ensembleMemberLists.get(ensemble);
            if (en != null) {
                return en;
            }
        }
        synchronized (this) {
            Ensemble en = newEnsembleMemberLists.get(ensemble);
            if(en!=null) {
                return en;
            }
            // Only a new ensemble reaches here; it is rebuilt with registered members before being
            // interned, so the stored instance holds no member objects the caller passed in.
            ensemble = updateEnsemble(uniqueStrings,ensemble,allMembersMap);
            return newEnsembleMemberLists.intern(ensemble);
        }
    }

    /**
     * Registers each member of the ensemble in the per-id list of allMembersMap and returns a new
     * Ensemble holding the registered instances in input order. For example, with a and b
     * registered and a cached sorted [a, b], an ensemble [c, a] appends c, reuses a, drops the
     * cached value and returns [c, a].
     */
    private static Ensemble updateEnsemble(UniqueList<String> uniqueStrings, Ensemble ensemble,
                                           Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap) {
        String ensembleId = TextUtils.intern(ensemble.getEnsembleId());
        // A new id creates an empty member list with no cached Ensemble, and the id string is
        // added to the string table only at that first sight.
        Box<UniqueList<EnsembleMember>, Ensemble> box = allMembersMap.computeIfAbsent(ensembleId, e -> {
            addIfAbsent(uniqueStrings, e);
            return new Box<UniqueList<EnsembleMember>, Ensemble>(EnsembleMember.clasz.newUniqueList(), null);
        });
        UniqueList<EnsembleMember> members = box.getObject0();
        boolean extended = false;
        EnsembleMember[] newMembers = new EnsembleMember[ensemble.size()];
        for (int i = 0; i < newMembers.length; i++) {
            final EnsembleMember member = ensemble.get(i);
            EnsembleMember existing = members.get(member);
            if (existing != null) {
                newMembers[i] = existing;
                continue;
            }
            // A member not yet registered is rebuilt from the interned ensemble id and interned
            // member id rather than stored as passed in.
            EnsembleMember newMember = new EnsembleMember(ensembleId, TextUtils.intern(member.getId()), true);
            if (newMember.getIntId() == -1) {
                // add non-internal id to strings to make sure those strings will be written to caches.
                addIfAbsent(uniqueStrings, newMember.getId());
            }
            newMembers[i] = members.intern(newMember);
            extended = true;
        }
        // Replacing the box with a null Ensemble makes the next get rebuild the sorted view so it
        // includes the members appended above; the member list object itself is kept.
        if (extended && box.getObject1() != null) {
            CollectionUtils.replace(allMembersMap, ensembleId, new Box<UniqueList<EnsembleMember>, Ensemble>(members, null));
        }
        return new Ensemble(ensembleId, newMembers);
    }


    /**
     * Adds a string to the table once; null is ignored, and the assertions require a non-empty,
     * unpacked id.
     */
    private static void addIfAbsent(UniqueList<String> uniqueStrings, @Nullable String string) {
        if (string == null) return;

        assert !string.isEmpty();
        assert !IdsCompressUtils.isPacked(string);

        String existing = uniqueStrings.get(string);
        if (existing != null) return; // already interned

        uniqueStrings.intern(TextUtils.intern(string));
    }

    /**
     * Replaces the string table and per-id members from the stream and extends ensembleMemberLists
     * with the stored lists. The order is needed: ensembles resolve string indexes against the new
     * table, and member lists resolve member indexes through allMembersMap.
     */
    public synchronized void read(FastBufferedInputStream in) throws Exception {
        uniqueStrings = Clasz.strings.newUniqueList(TextUtils.intern(CacheFileUtils.readUniqueStringsArray(in)));

        readEnsembles(in);
        readEnsembleMemberLists(in);
    }

    /**
     * Builds its own string table and member map from the given lists only, leaving this
     * instance's state untouched; being static, it locks on the class.
     */
    public synchronized static void write(FastBufferedOutputStream out, UniqueList<Ensemble> ensembleMemberLists) throws Exception {
        UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
        Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap = new HashMap<String, Box<UniqueList<EnsembleMember>, Ensemble>>();

        findCachedEnsembleMembers(uniqueStrings, ensembleMemberLists, allMembersMap);
        // Sorting comes before any index is written, because every string index written later is
        // looked up by indexOf in this final order.
        uniqueStrings.sort();

        CacheFileUtils.writeUniqueStrings(out, uniqueStrings);
        writeEnsembles(out, uniqueStrings, allMembersMap);
        writeEnsembleMemberLists(out, uniqueStrings, allMembersMap, ensembleMemberLists);
    }

    private static void findCachedEnsembleMembers(UniqueList<String> uniqueStrings, UniqueList<Ensemble> ensembleMemberLists,
                                                  Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap) {
        ensembleMemberLists.forEach(ens-> updateEnsemble(uniqueStrings, ens, allMembersMap));
    }

    /**
     * Visits one Ensemble per registered id, each obtained through get, so visiting also fills the
     * cached sorted values.
     */
    public void forEach(Consumer<Ensemble> consumer) {
        allMembersMap.keySet().forEach(e-> consumer.accept(get(e)));
    }

    @Nullable
    public Ensemble get(@Nullable String ensembleId){
        // A null id and the id main both mean the main-only ensemble.
        if(ensembleId == null||TextUtils.equals(ensembleId,"main")) {
            return Ensemble.ONLY_MAIN;
        }
        Box<UniqueList<EnsembleMember>, Ensemble> box = allMembersMap.get(ensembleId);
        // An unknown id yields a new ensemble with no members that is not stored in the map.
        if (box == null) {
            return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
        }
        Ensemble ensemble = box.getObject1();
        if (ensemble != null) {
            return ensemble;
        }
        // The sorted value is built from the member list and stored back in the map, so later
        // calls return it until updateEnsemble drops it.
        synchronized (this) {
            UniqueList<EnsembleMember> list = box.getObject0();
            EnsembleMember[] ensembleMembers = EnsembleMember.clasz.newArrayFrom(list);
            Arrays.sort(ensembleMembers);
            ensemble = new Ensemble(ensembleId, ensembleMembers);
            CollectionUtils.replace(allMembersMap,ensembleId, new Box<UniqueList<EnsembleMember>, Ensemble>(list, ensemble));
        }
        return ensemble;

    }

    /**
     * MAIN is returned as is; read passes every loaded member through here so equal members share
     * the instance held in internedEnsembleMembers.
     */
    public EnsembleMember intern(EnsembleMember member) {
        if(member==EnsembleMember.MAIN) return EnsembleMember.MAIN;
        return CollectionUtils.intern(internedEnsembleMembers, member,member);

    }

    // --------------------------------- Reading ---------------------------------------

    private void readEnsembles(FastBufferedInputStream in) throws IOException {
        // Reads a count and that many per-id member lists, replacing all entries of allMembersMap.
        // Each list is keyed by the ensemble id of its first member, so every stored list needs at
        // least one member.
        int ensembleCount = in.readInt();
        allMembersMap.clear();
        for (int i = 0; i < ensembleCount; i++) {
            UniqueList<EnsembleMember> memberList = readEnsemble(in);
            CollectionUtils.extend(allMembersMap, memberList.get(0).getEnsembleId(), new Box<UniqueList<EnsembleMember>, Ensemble>(memberList, null));
        }
    }

    private UniqueList<EnsembleMember> readEnsemble(FastBufferedInputStream in) throws IOException {
        String ensembleId = readString(in);
        ExceptionUtils.ioExceptionWhen(ensembleId == null, "ensemble id is missing");

        // Each member is stored as an int id; -1 means a string index for its own id follows
        // instead.
        int memberCount = in.readInt();
        UniqueList<EnsembleMember> members = EnsembleMember.clasz.newUniqueList();
        for (int i = 0; i < memberCount; i++) {
            int intId = in.readInt();

            final EnsembleMember member;
            if (intId == -1) {
                // non-interned id
                String id = readString(in);
                member = new EnsembleMember(ensembleId, id, true);
            } else {
                member = new EnsembleMember(ensembleId, intId);
            }
            // Members keep their written order, which is the index space that stored member lists
            // refer to.
            members.add(intern(member));
        }
        return members;
    }

    @Nullable
    private String readString(FastBufferedInputStream in) throws IOException {
        return getString(in.readInt());
    }

    /**
     * An index of -1 stands for null, matching getStringIndex, and an index the table lacks raises
     * an IOException reporting a damaged cache.
     */
    @Nullable
    private String getString(int index) throws IOException {
        if(index==-1) return null;
        String s = uniqueStrings.get(index);
        if (s != null) return s;
        throw new IOException(String.format("cache damaged, could not find string with index %d", index));
    }



    private void readEnsembleMemberLists(FastBufferedInputStream in) throws IOException {
        int ensembleMemberListCount = in.readInt();
        for (int i = 0; i < ensembleMemberListCount; i++) {
            Ensemble ensemble = readEnsembleMemberList(in);
            try {
                // A list already present in ensembleMemberLists makes extend throw, which is
                // reported as an IOException naming the list.
                ensembleMemberLists.extend(ensemble);
            } catch (DuplicateException e) {
                throw new IOException(String.format("Duplicate module instance list %s", ensemble));
            }
        }
    }

    /**
     * Reads an ensemble id, a count and that many indexes into the member list already loaded for
     * that id, so readEnsembles must run first. For example, indexes 2 and 0 against loaded
     * members [a, b, c] give the ensemble [c, a].
     */
    private Ensemble readEnsembleMemberList(FastBufferedInputStream in) throws IOException {
        final String ensembleId = readString(in);
        ExceptionUtils.ioExceptionWhen(ensembleId == null, "ensemble id is missing");

        final Box<UniqueList<EnsembleMember>, Ensemble> box = allMembersMap.get(ensembleId);
        assert box!= null;
        UniqueList<EnsembleMember> members = box.getObject0();
        return new Ensemble(ensembleId,ObjectArrayUtils.fill(new EnsembleMember[in.readInt()], ()->members.get(in.readInt())));
    }


    // --------------------------------- writing ---------------------------------------

    private static void writeEnsembles(FastBufferedOutputStream out, UniqueList<String> uniqueStrings, Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap) throws IOException {
        // Writes the number of ids, then each id's full member list in map iteration order; the
        // reader keys lists by id, so that order is free.
        out.writeInt(allMembersMap.size());
        CollectionUtils.forEach(allMembersMap.values(), ensembleMemberList -> writeEnsemble(out, uniqueStrings, ensembleMemberList.getObject0()));
    }

    /**
     * Writes the ensemble id index, the member count and each member's int id, followed by a
     * string index only when that int id is -1, mirroring readEnsemble.
     */
    private static void writeEnsemble(FastBufferedOutputStream out, UniqueList<String> uniqueStrings, UniqueList<EnsembleMember> ensembleMemberList) throws IOException {
        final String ensembleId = ensembleMemberList.get(0).getEnsembleId();
        writeString(out, uniqueStrings, ensembleId);
        out.writeInt(ensembleMemberList.size());
        for (int i = 0, n = ensembleMemberList.size(); i < n; i++) {
            EnsembleMember member = ensembleMemberList.get(i);
            assert TextUtils.equals(ensembleId, member.getEnsembleId());
            out.writeInt(member.getIntId());
            if (member.getIntId() == -1) writeString(out, uniqueStrings, member.getId());
        }
    }

    private static void writeEnsembleMemberLists(FastBufferedOutputStream out,
                                                 UniqueList<String> uniqueStrings,
                                                 Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap,
                                                 UniqueList<Ensemble> ensembleMemberLists) throws Exception {
        out.writeInt(ensembleMemberLists.size());
        for (int i = 0, n = ensembleMemberLists.size(); i < n; i++)
            writeEnsembleMemberList(out, uniqueStrings, allMembersMap, ensembleMemberLists.get(i));
    }

    /**
     * Writes one member list as its id index, its size and, for each member, its position in that
     * id's full member list from allMembersMap; readEnsembleMemberList turns these positions back
     * into members.
     */
    private static void writeEnsembleMemberList(FastBufferedOutputStream out,
                                                UniqueList<String> uniqueStrings,
                                                Map<String, Box<UniqueList<EnsembleMember>, Ensemble>> allMembersMap,
                                                Ensemble ensembleMemberList) throws IOException {
        writeString(out, uniqueStrings, ensembleMemberList.getEnsembleId());
        Box<UniqueList<EnsembleMember>, Ensemble> box = allMembersMap.get(ensembleMemberList.getEnsembleId());
        assert box != null;
        UniqueList<EnsembleMember> members = box.getObject0();
        assert members != null;
        out.writeInt(ensembleMemberList.size());
        ensembleMemberList.forEach(m-> {
            int index = members.indexOf(m);
            assert index != -1;
            out.writeInt(index);
        });
    }

    private static void writeString(FastBufferedOutputStream out, UniqueList<String> uniqueStrings, String string) throws IOException {
        out.writeInt(getStringIndex(uniqueStrings, string));
    }

    /**
     * null maps to -1; any other string must already be in the table, which
     * findCachedEnsembleMembers ensures for ensemble ids and for member ids whose int id is -1.
     */
    private static int getStringIndex(UniqueList<String> uniqueStrings, @Nullable String string) {
        if (string == null) return -1;
        int index = uniqueStrings.indexOf(string);
        assert index != -1;
        return index;
    }

    // -------------------------- MemorySizeProvider interface --------------------------

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this object as already counted, so a shared
        // instance is not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Adds 20 per map entry on top of each member list and cached Ensemble; three ids start
        // the sum at 60.
        long size = 5 * 4 * (long) allMembersMap.size();
        for (Box<UniqueList<EnsembleMember>, Ensemble> ensembleMemberListBox : allMembersMap.values()) {
            UniqueList<EnsembleMember> list = ensembleMemberListBox.getObject0();
            assert list != null;
            size += list.getMemorySize();
            Ensemble ens = ensembleMemberListBox.getObject1();
            if (ens != null) {
                size += ens.getMemorySize();
            }
        }
        return size + uniqueStrings.getMemorySize() + ensembleMemberLists.getMemorySize() + newEnsembleMemberLists.getMemorySize();
    }

    /**
     * Empties the string table, per-id members and runtime-added ensembles, while
     * ensembleMemberLists and internedEnsembleMembers keep their contents.
     */
    public synchronized void clear() {
        uniqueStrings.clear();
        allMembersMap.clear();
        newEnsembleMemberLists.clear();
    }


    public int getEnsembleMemberListsCount() {
        return ensembleMemberLists.size();
    }

    //-------------- debugging helper methods ---------------------------------


    public void logIdSequences() {
        log.info("Number of ensemble (member) ids %d", uniqueStrings.size());
        log.info("Number of ensemble member sequences %d", ensembleMemberLists.size());
        final Ensemble[] ensembleMemberLists;
        // The shared list is copied under its own lock so the logging loop runs without holding
        // it.
        synchronized (this.ensembleMemberLists) {
            ensembleMemberLists = Ensemble.clasz.newArrayFrom(this.ensembleMemberLists);
        }
        CharSequence[] ids = new CharSequence[10];
        for (final Ensemble ensembleMemberList : ensembleMemberLists) {
            // Ensembles with a range are skipped so only explicit member sequences are logged; the
            // id buffer grows to the largest sequence and is reused for each one.
            if(ensembleMemberList.getRange()!=null) continue;
            if (ensembleMemberList.size() > ids.length) {
                ids = new CharSequence[ensembleMemberList.size()];
            }
            final int size = ensembleMemberList.size();
            for (int i = 0; i < size; i++) {
                ids[i] = ensembleMemberList.get(i).getId();
            }
            log.info("Ensemble member sequence %s", TextUtils.join(ids, 0, ensembleMemberList.size(), ", "));
        }
    }
}
