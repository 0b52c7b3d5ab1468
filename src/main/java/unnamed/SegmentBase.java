/*
 * Abstract segment keyed by a final long id; subclasses report their slot count and handle
 * cancellation for each index.
 */
package unnamed;

public abstract class SegmentBase {
    public final long id;

    public SegmentBase(long id, SegmentBase prev, int pointers) {
        this.id = id;
    }

    public abstract int slotCount();

    public abstract void onCancellation(int index, Flow context);

    public final void onSlotCleaned() {
    }
}
