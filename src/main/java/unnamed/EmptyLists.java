package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared empty, read-only list. */
public final class EmptyLists extends AbstractList implements RandomAccess {
    public static final EmptyLists EMPTY = new EmptyLists();

    public final Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    public final int size() {
        return 0;
    }
}
