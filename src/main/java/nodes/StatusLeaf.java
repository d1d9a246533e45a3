/*
 * Leaf whose kind is computed from its status: 0 gives 12, 1 gives 18, 2 gives 13, 3 gives 15, and
 * any other value, such as -1 or 4, gives 17.
 */
package nodes;

public final class StatusLeaf extends Leaf {
    public final int status;

    public StatusLeaf(int any) {
        this.status = any;
    }

    @Override
    public final int getKind() {
        switch (status) {
            case 2:  return 13;
            case 1:  return 18;
            case 3:  return 15;
            case 0:  return 12;
            default: return 17;
        }
    }
}
