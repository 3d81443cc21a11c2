/*
 * Holds a named, immutable list of ensemble members, built from an integer range, string ids, an
 * id sequence, a single member or a prepared array. Each constructor checks the ensemble id, fills
 * the members array and derives lookup aids: a contiguous IntRange when the members form one,
 * otherwise an int id array, plus min and max int ids and a precomputed hash. indexOf picks its
 * search strategy from these aids, and contains wraps it with a one-entry cache for the last hit
 * and the last miss. Filtering and copying build new instances through the array constructor, or
 * return this when nothing is removed. The ONLY_MAIN singleton is recognised by identity in
 * several methods.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Ensemble class immutable.
 * 
 */
@Immutable
public final class Ensemble implements UnmodifiableList<EnsembleMember>, MemorySizeProvider {
	/**
	 * Class descriptor whose shallow size is used by getMemorySize.
	 */
	public static final Clasz<Ensemble> clasz = Clasz.get(Ensemble.class);
	
	/**
	 * Singleton whose only member is EnsembleMember.MAIN; indexOf, contains, toString,
	 * getMemorySize and toSelection detect it with == and handle it separately.
	 */
	public static final Ensemble ONLY_MAIN = new Ensemble();
	private Ensemble(){
		members = new EnsembleMember[]{EnsembleMember.MAIN};
		this.ensembleId = "main";
		range = IntRange.ZERO_TO_ZERO;
		intIds = null;
		minIntId = 0;
		maxIntId = 0;
		// The hash is fixed at 1 here, while every other constructor derives it from the id and
		// the members.
		hashCode = 1;
	}
	
	
	//null if not range is used!
	private final IntRange range;
	/**
	 * Set only when the members have no contiguous range, so at most one of range and intIds is
	 * non-null after the id-based constructors.
	 */
	private final int[] intIds; 
	
	private final String ensembleId;
	private final EnsembleMember[] members;
	/**
	 * Last objects for which contains returned true and false, compared by identity; these are the
	 * only fields written after construction.
	 */
	private EnsembleMember lastContainsTrue = null;
	private EnsembleMember lastContainsFalse = null;
	
	/**
	 * Bounds that let indexOf reject a member by its int id before any search.
	 */
	private final int minIntId;
	private final int maxIntId;
	private final int hashCode;
	
	public Ensemble(String ensembleId, IntRange range) {
		
		// Rejects null, empty, the reserved id "main", special characters, a UTF length over 64
		// and the ANY range.
		Arguments.require
		.notNull(ensembleId)
		.notEquals("main",ensembleId)
		.notEmpty(ensembleId)
		.not(IdsCompressUtils.containsSpecialChar(ensembleId))
		.max(64, TextUtils.getUtfLen(ensembleId))
		.notNullAndNotSame(IntRange.ANY,range);

		ensembleId = TextUtils.intern(ensembleId);
		
		this.ensembleId = ensembleId;
		
		// One member per integer in the range: range 3..5 gives three members with ids 3, 4 and 5
		// at indexes 0, 1 and 2.
		members = new EnsembleMember[range.size()];
		
		
		int i =0;
		for (int id = range.getMinInt(); id<= range.getMaxInt(); id++){
			members[i]= new EnsembleMember(ensembleId, id);
			i++;
		}

		this.range = range;
		intIds = null;
		
		minIntId = range.getMinInt();
		maxIntId = range.getMaxInt();
		
		// The same formula is used in each public constructor, so equal ids and equal member
		// arrays give equal hashes, which equals relies on.
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);

	}
	
	public Ensemble(String ensembleId, int minId, int maxId) {
		this(ensembleId, IntRange.create(minId, maxId));
	}
	
	public Ensemble(String ensembleId, String  ... memberIds) {
		Arguments.require
		.notNull(ensembleId)
		.notEquals("main",ensembleId)
		.not(IdsCompressUtils.containsSpecialChar(ensembleId));
		
		ensembleId = TextUtils.intern(ensembleId);
		
		this.ensembleId = ensembleId;

		members = new EnsembleMember[memberIds.length];
		for(int i =0; i < memberIds.length; i++){
			// Both the ensemble id and each member id are interned before the members are created.
			members[i] = new EnsembleMember(ensembleId, TextUtils.intern(memberIds[i]), true);
		}
		
		range = EnsembleMember.getRange(members);
		// The int id array is computed only when no single range covers the members.
		intIds = range == null ? EnsembleMember.getIntIds(members) :null;
		minIntId = EnsembleMember.getMinIntId(members);
		maxIntId = EnsembleMember.getMaxIntId(members);
		
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
		
	}
	
	/**
	 * dummy must be true; it only separates this signature from the varargs one, and this path
	 * keeps the strings as given without interning.
	 */
	public Ensemble(String ensembleId, String[] memberIds, boolean dummy) {
		//avoids interning!
		Arguments.require
		.notNull(ensembleId)
		.notEquals("main",ensembleId)
		.isTrue(dummy)
		.not(IdsCompressUtils.containsSpecialChar(ensembleId));
		this.ensembleId = ensembleId;

		members = new EnsembleMember[memberIds.length];
		for(int i =0; i < memberIds.length; i++){
			members[i] = new EnsembleMember(ensembleId, memberIds[i], true);
		}
		
		range = EnsembleMember.getRange(members);
		intIds = range == null ? EnsembleMember.getIntIds(members) :null;
		minIntId = EnsembleMember.getMinIntId(members);
		maxIntId = EnsembleMember.getMaxIntId(members);
		
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
		
	}
	
	public Ensemble(String ensembleId, CharSequence idSequence){
		Arguments.require
		.notNull(ensembleId)
		.notEquals("main",ensembleId)
		.not(IdsCompressUtils.containsSpecialChar(ensembleId));
		
		ensembleId = TextUtils.intern(ensembleId);
		this.ensembleId = ensembleId;
		
		// The member count comes from the sequence, and each id is read from it by position.
		members = EnsembleMember.clasz.newArray(IdSequence.size(idSequence));
		
		for(int i =0; i < members.length; i++){
			String memberId = IdSequence.getString(idSequence, i);
			members[i] = new EnsembleMember(ensembleId,TextUtils.intern(memberId), true);
		}
		
		range = EnsembleMember.getRange(members);
		intIds = range == null ? EnsembleMember.getIntIds(members) :null;
		minIntId = EnsembleMember.getMinIntId(members);
		maxIntId = EnsembleMember.getMaxIntId(members);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);
	}
	
	public Ensemble(EnsembleMember ensembleMember) {
		// MAIN is rejected so that only ONLY_MAIN holds it.
		Arguments.require
		.notNullAndNotSame(EnsembleMember.MAIN,ensembleMember);
		
		this.ensembleId = ensembleMember.getEnsembleId();
		
		members = new EnsembleMember[]{ensembleMember};
		
		int id = ensembleMember.getIntId();
		
		// -1 means the member has no integer id
		range = id == -1 ?  null :  IntRange.create(id, id);
		
		// Both bounds equal the member's id, which is -1 when it has no integer id.
		minIntId = id;
		maxIntId = id;
		
		intIds = null;
		
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(members);

	}
	
	public Ensemble(String ensembleId, EnsembleMember[] ensembleMembers) {
		Arguments.require.notNull(ensembleMembers);
		for (EnsembleMember mem : ensembleMembers){
			// Every member must share the ensemble id, else IllegalArgumentException; an empty
			// array passes. The array itself is stored without copying, so callers must not change
			// it afterwards.
			if(!mem.ensembleIdEquals(ensembleId)){
				throw new IllegalArgumentException("!ensembleMembers[i].ensembleIdEquals(ensembleId)");
			}
		}
		this.ensembleId = TextUtils.intern(ensembleId);
		this.members = ensembleMembers;
		range = EnsembleMember.getRange(this.members);
		this.intIds = range == null ? EnsembleMember.getIntIds(this.members) :null;
		minIntId = EnsembleMember.getMinIntId(this.members);
		maxIntId = EnsembleMember.getMaxIntId(this.members);
		hashCode = 31 * ensembleId.hashCode() + Arrays.hashCode(this.members);
	}
	
	

	@Override
	public int size() {
		return members.length;
	}
	
	public String getEnsembleId() {
		return ensembleId;
	}
	
	@Override
	public EnsembleMember get(int i) {
		return members[i];
	}

	/**
	 * -1 if not found!
	 */
	public int indexOf(EnsembleMember ensembleMember) {
		// Checks run from cheapest to costliest: identity for ONLY_MAIN, one equality for a single
		// member, then int bounds, the ensemble id and finally a search.
		if(this == ONLY_MAIN){
			return ensembleMember == EnsembleMember.MAIN ?
			0 : -1;
		}
		if(members.length == 1){
			return ensembleMember.equals(members[0]) ? 0 : -1;
		}
		
		int memIntId = ensembleMember.getIntId();
		// Plain int comparisons reject most foreign members before the string comparison of
		// ensemble ids.
		if(memIntId < minIntId) return -1;
		if(memIntId > maxIntId) return -1;
		if(!TextUtils.equals(ensembleId, ensembleMember.getEnsembleId())){
			return -1;
		}
		
		if(range != null){
			// With a range, the position is resolved by the range itself.
			return range.indexOf(memIntId);
		}else{
			if(intIds != null){
				// Below five ids a linear scan is used; the binary search otherwise requires
				// intIds to be sorted ascending.
				if(intIds.length < 5){
					return IntArrayUtils.indexOf(intIds,memIntId);
				}else{
					int idx = Arrays.binarySearch(intIds,memIntId);
					// A negative binarySearch result, meaning not found, is turned into -1.
					return idx < 0 ? -1 : idx;
				}
			}else{//String
				if(members.length < 5){
					return indexOfSearchLinear(members, ensembleMember); 
				}else{
					// Same split for members without integer ids, with the binary search relying
					// on members being in sorted order.
					int idx = ObjectArrayUtils.binarySearch(members, 0,members.length, ensembleMember);
					return idx < 0 ? - 1 : idx;
				}
				
			}
		}
		
	}
	
	/**
	 * Linear search for small member arrays.
	 */
	private static int indexOfSearchLinear(EnsembleMember[] members, EnsembleMember ensembleMember) {
		for(int i =0; i < members.length; i++){
			if(members[i].equals(ensembleMember)) return i;
		}
		
		return -1;
	}

	@Override
	public boolean contains(EnsembleMember ensembleMember) {
		if(this == ONLY_MAIN){
			return ensembleMember == EnsembleMember.MAIN;
		}else{
			//fast rejection (two mem checks only)
			if(ensembleMember == lastContainsFalse) return false;
			
			if(ensembleMember == this.lastContainsTrue) return true;
			
			if(indexOf(ensembleMember) == -1){
				this.lastContainsFalse = ensembleMember;
				return false;
			}else{
				lastContainsTrue = ensembleMember;
				return true;
			}
		}
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The cached hash is compared before the class check as a cheap rejection.
		if(this.hashCode()!= obj.hashCode()) return false;
		if (getClass() != obj.getClass())
			return false;
		    return equals((Ensemble) obj);
		}

			
	
	public boolean equals(Ensemble other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		
		// After hash and id, members are compared in order, so the same members in a different
		// order are not equal.
		if(hashCode != other.hashCode) return false;
		
		if (!TextUtils.equals(this.ensembleId,other.ensembleId))
			return false;
		
		EnsembleMember[] aMembers = this.members;
		EnsembleMember[] bMembers = other.members;
		
		if(!(aMembers.length== bMembers.length)) return false;
		
		for(int i =0; i < aMembers.length; i++){
			if(!aMembers[i].equals(bMembers[i])) return false;
		}
		
		return true;
	}
	@Override
	public int hashCode() {
		return hashCode;
	}
	
	@Override
	public String toString() {
		if(this == ONLY_MAIN){
			return "main";
		}else{
			// Formats: no members gives the id, one gives id_memberId, a range gives id_min-max
			// such as "ens_1-10", otherwise a shortened comma list.
			if(this.members.length == 0){
				return ensembleId;
			}else if(this.members.length == 1){
				return String.format("%s_%s",ensembleId, this.members[0].getId());
			}else{
				if(range != null){
					return String.format("%s_%d-%d",ensembleId, range.getMinInt(), range.getMaxInt());
				}else{
					StringJoiner sj = StringJoiner.newSkipMissing(",");
					int numCh = 0;
					for (EnsembleMember mem : members){
						String id = mem.getId();
						
						// Each id counts its length plus one separator; for ids "abcdefgh",
						// "ijklmnop", "qrst" the totals are 9, 18 and 23, so the third becomes
						// "..." giving "ens_abcdefgh,ijklmnop,...".
						numCh += id.length()+1;
						if(numCh > 20){
							sj.add("...");
							break;
						}
						sj.add(id);
					}
					
					return String.format("%s_%s", ensembleId, sj);
				}
			}		
		}
	}

	/**
	 * @return range in Ensemble. Either in main, or
	 * member ids. Null if not range.
	 */
	public IntRange getRange() {
		return range;
	}
	
	@Override
	public long getMemorySize() {
		if(this == ONLY_MAIN){
			// The shared singleton reports zero.
			return 0L;
		}
		
		// Counts the object, the members array shallowly (not the member objects) and the int id
		// array.
		return clasz.getShallowMemorySize()+ 
				MemorySizeUtils.getShallowSizeOf(members) +  MemorySizeUtils.sizeOf(intIds);
	}

	public Ensemble copyOfRange(int from, int to) {
		// The slice goes through the array constructor, so its range and lookup aids are derived
		// again.
		return new Ensemble(this.ensembleId, 
				(EnsembleMember[])EnsembleMember.clasz.copyOfArrayRange(this.members, from, to));
	}
	
	public Ensemble copyOfRange(IntRange rangeIn) {
		return copyOfRange(rangeIn.getMinInt(), rangeIn.size());
	}
	
	public Ensemble filterForPattern(Pattern pattern){
		if (members.length == 0) return this;
		
		// MATCH_ALL and MATCH_NONE are recognised by identity only; other patterns use find, so a
		// match anywhere in the id counts.
		if(pattern == TextUtils.MATCH_ALL){
			return this;
		}else if(pattern == TextUtils.MATCH_NONE){
			return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
		}
		EnsembleMember[] newMembers = EnsembleMember.clasz.newArray(members.length);
		int k =0;
			for(EnsembleMember mem : members){
				if( pattern.matcher(mem.getId()).find() ){
					newMembers[k++] = mem;
				}
			}

			// k equal to the array length means every member matched, so this is returned
			// unchanged.
			if(k== newMembers.length){
				return this;
			}else{
				return new Ensemble(ensembleId,(EnsembleMember[])EnsembleMember.clasz.resizeArray(newMembers, k));
			}
	}
	
	/**
	 * Members without an integer id are never kept, and an empty ensemble is returned as is.
	 */
	public Ensemble filterForRange(IntRange rangeIn){
		if (members.length == 0) return this;
		
		if(rangeIn == IntRange.ANY){ 
			return this;
		}else if(rangeIn.isNone()){
			return new Ensemble(ensembleId, EnsembleMember.clasz.emptyArray());
		}
		
		EnsembleMember[] newMembers = EnsembleMember.clasz.newArray(members.length);
		int k =0;
			for(EnsembleMember mem : members){
				int id = mem.getIntId();
				
				// skip members without an integer id
				if(id == -1) continue;
				
				if( rangeIn.contains(id) ){
					newMembers[k++] = mem;
				}
			}

			if(k== newMembers.length){
				return this;
			}else{
				return new Ensemble(ensembleId, (EnsembleMember[])EnsembleMember.clasz.resizeArray(newMembers, k));
			}
	}
	
	/**
	 * create an EnsembleSelection instance consisting of the Ensemble Members.
	 */
	public EnsembleSelection toSelection(){
		if(this == ONLY_MAIN){
			return EnsembleSelection.ONLY_MAIN;
		}else{
			// The range is recomputed from the members, and an empty ensemble becomes a selection
			// with an empty id array.
			IntRange ensRange = EnsembleMember.getRange(members);
			
			if(size() == 0){
				//special handling
				return new EnsembleSelection(getEnsembleId(), Clasz.strings.emptyArray());
			}
			if(ensRange != null){
				return new EnsembleSelection(getEnsembleId(), ensRange);
			}else{
				String[] ids = Clasz.strings.newArrayFromMapped(members,(mem)-> ((EnsembleMember)mem).getId());
				return new EnsembleSelection(getEnsembleId(), ids);
			}
		}
	}
	
	/**
	 * List members as comma separated string
	 */
	public String listMembersAsString(){
		// Unlike toString, every id is listed with no shortening.
		String[] memberIds = Clasz.strings.newArrayFromMapped(members,(mem)-> ((EnsembleMember)mem).getId());
		return TextUtils.join(memberIds,',');
	}
	
}
