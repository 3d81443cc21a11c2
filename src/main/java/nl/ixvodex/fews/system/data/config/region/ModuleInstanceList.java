/*
 * Describes a read-only list of module instance descriptors, reachable by position or by id. It
 * also has an id, name and description for when it stands for a single entry rather than a set.
 * NONE is a shared empty instance.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface ModuleInstanceList {

    /**
     * Empty list: index lookup always throws, id lookup yields null, and both contains checks
     * still reject a null argument before answering false.
     */
    static final ModuleInstanceList NONE = new ModuleInstanceList() {
        public int size() {
            return 0;
        }

        public ModuleInstanceDescriptor get(final int index) {
            throw new IndexOutOfBoundsException("this list is empty");
        }

        public ModuleInstanceDescriptor get(final String id) {
            return null;
        }

        public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
            if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor == null");
            return false;
        }

        public boolean containsId(final String id) {
            if (id == null) throw new IllegalArgumentException("id == null");
            return false;
        }

        public boolean isSet() {
            return false;
        }

        public String getId() {
            return null;
        }

        public String getName() {
            return null;
        }

        public String getDescription() {
            return null;
        }
    };

    public int size();

    public ModuleInstanceDescriptor get(final int index);

    /**
     * NONE answers null for every id.
     */
    public ModuleInstanceDescriptor get(final String id);

    public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor);

    public boolean containsId(final String id);

    /**
     * @return if it has a single id or name as opposed to a set of module instances
     */
    public boolean isSet();

    public String getId();

    public String getName();

    public String getDescription();

}
