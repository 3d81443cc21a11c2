/*
 * Parses a compact text such as 1(2|3-4)5 into a graph of partitions and answers whether a given
 * partition may run, given the set of partitions already completed. The constructor walks the
 * string with a shared one-element cursor. parseNode hands digit runs to parsePartitionRange and
 * parenthesised groups, whose branches are split by '|', to parseParallel. Each node links to the
 * node it must wait for, and validate then requires every partition from 1 to the highest to
 * appear exactly once. NONE stands for no partitioning: one partition that can always run.
 */
package nl.ixvodex.fews.common.mc;

import java.text.ParseException;
import java.util.BitSet;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class EncodedPartitionSequence implements None {

    private static final Logger log = LogManager.getLogger();

    /**
     * Shared instance with null fields; isNone compares by identity, so only this object takes the
     * NONE branches in canRun and getPartitionCount.
     */
    public static final EncodedPartitionSequence NONE = new EncodedPartitionSequence();

    /**
     * One step of the graph. With real bounds it is an inclusive partition range; with both bounds
     * -1 it is a parallel group whose next holds the last node of each branch. previous is the
     * node that has to finish first, and is null for the first step.
     */
    static private final class Node {
        private static final Clasz<Node> clasz = Clasz.get(Node.class);
        private final int startPartition;
        private final int endPartition;
        private final Node previous;
        private final Node[] next;

        private Node(final int startPartition, final int endPartition, final Node previous, final Node[] next) {
            assert !ObjectArrayUtils.containsNull(next);
            assert startPartition == -1 || startPartition >= 1;
            assert endPartition == -1 || endPartition >= startPartition;
            this.startPartition = startPartition;
            this.endPartition = endPartition;
            this.previous = previous;
            this.next = next;
        }

        /**
         * A node may start once everything before it has finished, and the first node has nothing
         * to wait for. For 1(2|3-4)5, partition 3 waits only for partition 1, while partition 5
         * waits for the group and so for partitions 1, 2, 3 and 4.
         */
        private boolean canRun(final BitSet completedPartitions) {
            if (previous == null) {
                return true;
            } else {
                return previous.isCompleted(completedPartitions);
            }
        }

        /**
         * Recursive check: the chain behind this node, every branch tail in next, and then each
         * partition of its own range must be set in completedPartitions. A branch tail also checks
         * its own previous, so the group's predecessor can be visited more than once.
         */
        private boolean isCompleted(final BitSet completedPartitions) {
            if (previous != null && !previous.isCompleted(completedPartitions)) {
                return false;
            }
            for (final Node node : next) {
                if (!node.isCompleted(completedPartitions)) {
                    return false;
                }
            }

            // Parallel node
            if (startPartition == -1) {
                return true;
            }

            for (int partition = startPartition; partition <= endPartition; partition++) {
                if (!completedPartitions.get(partition)) {
                    return false;
                }
            }
            // All partitions in range done
            return true;
        }
    }

    /**
     * The text as given, kept for error messages.
     */
    private final String encoded;
    /**
     * Range nodes in parse order; parseParallel returns its group node without registering it, so
     * only range nodes are added here.
     */
    private final Node[] partitionNodes;

    @NoneConstructor(ReferencesOtherNones.NO)
    private EncodedPartitionSequence() {
        this.encoded = null;
        this.partitionNodes = null;
    }

    public EncodedPartitionSequence(final String encoded) throws ParseException {
        this.encoded = encoded;
        final ArrayBuilder<Node> partitionNodes = Node.clasz.newArrayBuilder();
        // One-element array used as a mutable cursor that every parse method advances in place,
        // also across recursion.
        final int[] position = {0};
        Node previousNode = null;
        // Each top-level step waits on the one before it; an empty string yields no nodes and a
        // partition count of 0.
        while (position[0] < encoded.length()) {
            previousNode = parseNode(previousNode, position, partitionNodes::add);
        }
        this.partitionNodes = partitionNodes.build();

        validate();
    }

    /**
     * For example, 1(2|4) throws Missing partition 3, and 1-3(3) throws Duplicate partition 3.
     */
    private void validate() throws ParseException {
        final BitSet used = new BitSet();
        int partitionCount = -1;
        for (final Node node : partitionNodes) {
            // Skip parallel nodes
            if (node.startPartition == -1) {
                continue;
            }
            partitionCount = Math.max(partitionCount, node.endPartition);
            for (int partition = node.startPartition; partition <= node.endPartition; partition++) {
                if (used.get(partition)) {
                    throw new ParseException("Duplicate partition " + partition + " in " + encoded, 0);
                }
                used.set(partition);
            }
        }
        for (int partition = 1; partition <= partitionCount; partition++) {
            if (!used.get(partition)) {
                throw new ParseException("Missing partition " + partition + " in " + encoded, 0);
            }
        }
    }

    /**
     * Each branch starts from previousNode, the node before the group, and chains further nodes
     * until '|' or ')'. The tail of each branch becomes one entry of the group's next. The
     * do-while stops once the character just skipped was ')'.
     */
    private Node parseParallel(final Node previousNode, final int[] position, final Consumer<Node, Error> register) throws ParseException {
        assert encoded.charAt(position[0]) == '(';
        // Skip over (
        position[0]++;

        final ArrayBuilder<Node> next = Node.clasz.newArrayBuilder();
        do {
            Node childNode = parseNode(previousNode, position, register);
            while (encoded.charAt(position[0]) != '|' && encoded.charAt(position[0]) != ')') {
                childNode = parseNode(childNode, position, register);
            }
            // Skip over | or )
            next.add(childNode);
            position[0]++;
        } while (encoded.charAt(position[0] - 1) != ')');
        return new Node(-1, -1, previousNode, next.build());
    }

    /**
     * Anything other than '(' or a digit at the cursor, such as a stray '-' or a top-level '|',
     * raises ParseException with the cursor as the error offset.
     */
    private Node parseNode(final Node previousNode, final int[] position, final Consumer<Node, Error> nodeConsumer) throws ParseException {
        final char currentChar = encoded.charAt(position[0]);
        if (currentChar == '(') {
            return parseParallel(previousNode, position, nodeConsumer);
        } else if (Character.isDigit(currentChar)) {
            final Node node = parsePartitionRange(previousNode, position);
            nodeConsumer.accept(node);
            return node;
        } else {
            throw new ParseException(encoded, position[0]);
        }
    }

    /**
     * Reads N or N-M; a single number gives a range of one partition, and range nodes never have
     * next entries.
     */
    private Node parsePartitionRange(final Node parent, final int[] position) {
        final int startPartition = parseInt(position);
        if (position[0] != encoded.length() && encoded.charAt(position[0]) == '-') {
            // Skip over -
            position[0]++;
            final int endPartition = parseInt(position);
            return new Node(startPartition, endPartition, parent, Node.clasz.emptyArray());
        } else {
            return new Node(startPartition, startPartition, parent, Node.clasz.emptyArray());
        }
    }

    /**
     * Consumes the digit run at the cursor; a run too large for int makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int parseInt(final int[] position) {
        final int start = position[0];
        moveCursorToNonDigit(position);
        return Integer.parseInt(encoded.substring(start, position[0]));
    }

    /**
     * Leaves the cursor on the first non-digit at or after it, or at the end of the string.
     */
    private void moveCursorToNonDigit(final int[] position) {
        for (int i = position[0], length = encoded.length(); i < length; i++) {
            if (!Character.isDigit(encoded.charAt(i))) {
                position[0] = i;
                return;
            }
        }
        position[0] = encoded.length();
    }

    /**
     * Linear search over the range nodes; returns null when no range covers the partition.
     */
    private Node getNode(final int partition) {
        for (final Node node : partitionNodes) {
            if (partition >= node.startPartition && partition <= node.endPartition) {
                return node;
            }
        }
        return null;
    }

    /**
     * A partition outside every range, such as 0 or one above the highest, gives
     * IllegalArgumentException.
     */
    public boolean canRun(final int partition, final BitSet completedPartitions) {
        if (isNone()) {
            return true;
        }

        final Node node = getNode(partition);
        if (node == null) {
            throw new IllegalArgumentException("partition does not exist");
        }
        return node.canRun(completedPartitions);
    }

    /**
     * Returns the highest end partition. After validate this equals the number of partitions,
     * because all of 1..max are covered.
     */
    public int getPartitionCount() {
        if (isNone()) {
            return 1;
        } else {
            int partitionCount = 0;
            for (final Node partitionNode : partitionNodes) {
                partitionCount = Math.max(partitionCount, partitionNode.endPartition);
            }
            return partitionCount;
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
