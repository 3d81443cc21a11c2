/*
 * Read-only view of module instance descriptors, looked up by id or by position. NONE is an empty
 * implementation. Its id lookup returns null, its contains checks return false, and its index
 * lookup always throws IndexOutOfBoundsException.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface ModuleInstanceDescriptors {

	public static final ModuleInstanceDescriptors NONE = new ModuleInstanceDescriptors() {
		public ModuleInstanceDescriptor get(final String moduleInstanceId) { return null; }
		public ModuleInstanceDescriptor get(final int index) { throw new IndexOutOfBoundsException("empty list"); }
		public boolean containsId(final String moduleInstanceId) { return false; }
		public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor) { return false; }
		public int size() { return 0; }
		public boolean isEmpty() { return true; }
	};

	public ModuleInstanceDescriptor get(final String moduleInstanceId);
	public ModuleInstanceDescriptor get(final int index);
	public boolean containsId(final String moduleInstanceId);
	public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor);
	public int size();
	public boolean isEmpty();
}
