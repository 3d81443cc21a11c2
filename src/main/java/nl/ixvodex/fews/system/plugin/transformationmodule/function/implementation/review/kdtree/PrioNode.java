/*
 * Pairs a float priority with a data item; both fields are final and set once by the constructor.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.kdtree;

public final class PrioNode<T> {
    public final float priority;
    public final T data;

    public PrioNode(float priority, T data) {
        this.priority = priority;
        this.data = data;
    }
}
