/*
 * Pairs a zip file with one entry in it; both fields are public and mutable.
 */
package unnamed;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AnimationWrapper {
    public ZipFile zipFile;
    public ZipEntry entry;
}
