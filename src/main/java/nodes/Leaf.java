/*
 * Base type whose subclasses each report an int kind, either fixed or computed.
 */
package nodes;

public abstract class Leaf {
    public abstract int getKind();
}
