/*
 * Static helpers over iterables and lists. joinToString hands each element to appendElement, which
 * picks how to render it. Every result is a new list or string, and the sources are never
 * modified.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class IterableHelpers {
    /** A new list of the elements, sorted stably by the comparator. */
    public static List sortedWith(Iterable items, Comparator comparator) {
        // Copies the items into a fresh list, so the source iterable keeps its order.
        ArrayList list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        Collections.sort(list, comparator);
        return list;
    }

    /** The last n elements (all of them when there are fewer). */
    public static List takeLast(int n, List list) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        int size = list.size();
        // Example: size 5 with n 3 gives subList(2, 5), while n 8 gives subList(0, 5). The copy
        // detaches the result from the source list.
        return new ArrayList(list.subList(Math.max(0, size - n), size));
    }

    /** Null prefix, postfix and transform take the defaults ("", "", toString); mask is the caller's default-argument mask. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Action transform, int mask) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        int count = 0;
        for (Object item : items) {
            // Because count starts at 0, the separator goes before every element except the first,
            // so three items get two separators.
            if (++count > 1) {
                sb.append(separator);
            }
            IterableHelpers.appendElement(sb, item, transform);
        }
        if (postfix != null) {
            sb.append(postfix);
        }
        return sb.toString();
    }

    /** The size of a collection, else 10. */
    public static int sizeOrDefault(Iterable items) {
        // A plain iterable cannot report its size without being walked, so 10 is returned instead.
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    /** Appends transform(element) when a transform is given, else the element itself. */
    public static void appendElement(StringBuilder sb, Object element, Action transform) {
        if (transform != null) {
            // The transform's result must be a CharSequence, or the cast throws
            // ClassCastException.
            sb.append((CharSequence) transform.apply(element));
        } else if (element == null || element instanceof CharSequence) {
            // A null element appends the text null, as StringBuilder does for a null CharSequence.
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append(element.toString());
        }
    }
}
