/*
 * Pairs an owning callback with a new, initially empty item list.
 */
package unnamed;

import java.util.ArrayList;

public final class OperationGroup {

    public final Callback owner;
    public final ArrayList items;

    public OperationGroup(Callback callback) {
        this.owner = callback;
        this.items = new ArrayList();
    }
}
