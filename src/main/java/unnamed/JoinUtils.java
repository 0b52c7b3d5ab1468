package unnamed;

public final class JoinUtils {
    /** Appends transform(element) when a transform is given, else the element itself. */
    public static void appendElement(StringBuilder sb, Object element, Action transform) {
        if (transform != null) {
            sb.append((CharSequence) transform.apply(element));
        } else if (element == null || element instanceof CharSequence) {
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append(element.toString());
        }
    }
}
