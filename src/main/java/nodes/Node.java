/*
 * Base type for nodes; each subclass returns its own int type.
 */
package nodes;

public abstract class Node {
    public abstract int getType();
}
