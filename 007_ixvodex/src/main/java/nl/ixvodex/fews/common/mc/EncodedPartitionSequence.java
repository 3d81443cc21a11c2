/*
 * Parses a compact string that orders partitions for task run execution and answers whether a
 * partition may start, given a set of completed partitions. A range such as 3 or 3-5 becomes a
 * node, each item is chained to the one before it through previous, and a group (a|b) creates
 * parallel branches that share the same predecessor. For example, in 1(2|3-4)5, partitions 2 and
 * 3-4 wait for 1, and 5 waits for 1 through 4. Parsing shares one mutable cursor across the
 * recursive calls, and validate then insists on partition numbers 1 to max with none missing and
 * none repeated.
 */
package nl.ixvodex.fews.common.mc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple recursive/nested class to parse and query an encoded string describing a structure for taskrun
 * execution order.
 */
public class EncodedPartitionSequence
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Fallback used when the string is null or fails to parse: every partition may run, it reports
     * one partition, and it encodes as an empty string.
     */
    public static final EncodedPartitionSequence NONE = new EncodedPartitionSequence()
    {
        @Override
        public boolean canRun(int partition, BitSet completedTaskRuns) { return true; }

        @Override
        public String getEncodedString() { return ""; }

        @Override
        public int getPartitionCount() { return 1; }
    };

    /**
     * Either a partition range, or, when both bounds are -1, a parallel group whose next array
     * holds the last node of each branch.
     */
    private static final class Node
    {
        private static final Clasz<Node> clasz = Clasz.get(Node.class);

        private final int startPartition;
        private final int endPartition;
        private final Node previous;
        private final Node[] next;

        private Node(int startPartition, int endPartition, Node previous, Node[] next) {
            assert !ObjectArrayUtils.containsNull(next);
            assert startPartition == -1 || startPartition >= 1;
            assert endPartition == -1 || endPartition >= startPartition;

            this.startPartition = startPartition;
            this.endPartition = endPartition;
            this.previous = previous;
            this.next = next;
        }

        private boolean canRun(BitSet bitSet) {
            if (previous == null) return true;
            return previous.isCompleted(bitSet);
        }

        /**
         * A node is complete only when its whole chain of predecessors, every branch end in next
         * and every partition in its own range are set in the bit set, so the check walks back to
         * the start of the sequence.
         */
        private boolean isCompleted(BitSet bitSet) {
            if (previous != null && !previous.isCompleted(bitSet)) return false;
            for (Node node : next)
                if (!node.isCompleted(bitSet)) return false;

            if (startPartition == -1) return true;

            for (int p = startPartition; p <= endPartition; p ++) {
                if (!bitSet.get(p)) return false;
            }
            return true;
        }
    }

    private final String encoded;
    private final Node[] partitionNodes;

    private EncodedPartitionSequence() {
        encoded = null;
        partitionNodes = null;
    }

    public EncodedPartitionSequence(String encoded) throws ParseException {
        this.encoded = encoded;
        final List<Node> partitionNodes = new ArrayList<Node>();
        // A one-element array is used as a cursor that the recursive parse methods all advance.
        final int[] cursor = new int[1];
        Node previous = null;
        // Top-level items chain one after another, so each new item's predecessor is the item
        // parsed just before it.
        while (cursor[0] < encoded.length())
            previous = parseNode(previous, cursor, partitionNodes::add);
        // Only range nodes reach the list through the sink; group nodes never do, so getNode sees
        // only real partitions.
        this.partitionNodes = Node.clasz.newArrayFrom(partitionNodes);
        validate();
    }

    private void validate() throws ParseException {
        BitSet partitions = new BitSet();
        int maxPartition = -1;
        for (Node node : partitionNodes) {
            if (node.startPartition == -1) continue;
            maxPartition = Math.max(maxPartition, node.endPartition);
            for (int p = node.startPartition; p <= node.endPartition; p ++) {
                if (partitions.get(p)) throw new ParseException("Duplicate partition " + p + " in " + encoded, 0);
                else partitions.set(p);
            }
        }

        // Partitions must run from 1 without gaps, e.g. 1(3|4) fails with "Missing partition 2".
        for (int p = 1; p <= maxPartition; p ++) {
            if (!partitions.get(p)) throw new ParseException("Missing partition " + p + " in " + encoded, 0);
        }
    }

    public static EncodedPartitionSequence forEncodedPartitionSequenceString(String string) {
        try {
            if (string != null) return new EncodedPartitionSequence(string);
        } catch (ParseException | IndexOutOfBoundsException | NumberFormatException e) {
            log.error(e);
        }
        return NONE;
    }

    private Node parseParallel(Node previous, int[] cursor, Consumer<Node> nodeSink) throws ParseException {
        assert encoded.charAt(cursor[0]) == '(';
        cursor[0] ++;
        List<Node> next = new ArrayList<Node>();
        while (true) {
            Node node = parseNode(previous, cursor, nodeSink);
            // Inside a branch, successive items chain onto each other until a | or ) is reached,
            // e.g. (2(3|4)|5).
            while (encoded.charAt(cursor[0]) != '|' && encoded.charAt(cursor[0]) != ')') {
                node = parseNode(node, cursor, nodeSink);
            }
            next.add(node);
            // The post-increment consumes the separator, and a ) ends the group.
            if (encoded.charAt(cursor[0] ++) == ')') break;
        }
        return new Node(-1, -1, previous, Node.clasz.newArrayFrom(next));
    }

    private Node parseNode(Node previous, int[] cursor, Consumer<Node> nodeSink) throws ParseException {
        char c = encoded.charAt(cursor[0]);
        if (c == '(') return parseParallel(previous, cursor, nodeSink);
        else if (Character.isDigit(c)) {
            final Node node = parsePartitionRange(previous, cursor);
            nodeSink.accept(node);
            return node;
        }
        else throw new ParseException(encoded, cursor[0]);
    }

    private Node parsePartitionRange(Node previous, int[] cursor) {
        int start = parseInt(cursor);
        // A range ends the string or is followed by a non-dash, so 7 gives 7-7.
        if (cursor[0] == encoded.length() || encoded.charAt(cursor[0]) != '-')
            return new Node(start, start, previous, Node.clasz.emptyArray());
        cursor[0] ++;
        int end = parseInt(cursor);
        return new Node(start, end, previous, Node.clasz.emptyArray());
    }

    private int parseInt(int[] cursor) {
        int start = cursor[0];
        moveCursorToNonDigit(cursor);
        String val = encoded.substring(start, cursor[0]);
        return Integer.parseInt(val);
    }

    private void moveCursorToNonDigit(int[] cursor) {
        for (int i = cursor[0], l = encoded.length(); i < l; i ++) {
            if (!Character.isDigit(encoded.charAt(i))) {
                cursor[0] = i;
                return;
            }
        }
        // When the digits run to the end of the string, the cursor is placed at its length.
        cursor[0] = encoded.length();
    }

    private Node getNode(int partitionId) {
        for (Node node : this.partitionNodes) {
            if (partitionId >= node.startPartition && partitionId <= node.endPartition)
                return node;
        }
        return null;
    }

    public boolean canRun(int partitionId, BitSet completedTaskRuns) {
        final Node node = getNode(partitionId);
        // Asking about a partition outside 1 to max throws IllegalArgumentException.
        if (node == null) throw new IllegalArgumentException("partition does not exist");
        return node.canRun(completedTaskRuns);
    }

    public int getPartitionCount() {
        // Because validate enforces 1 to max with no gaps, the largest end partition equals the
        // partition count; an empty string gives 0.
        int maxPartition = 0;
        for (Node node : partitionNodes)
            maxPartition = Math.max(maxPartition, node.endPartition);
        return maxPartition;
    }

    public String getEncodedString() {
        return encoded;
    }
}
