/*
 * Abstract base that holds one final File, given at construction.
 */
package unnamed;

import java.io.File;

public abstract class FileResource {
    public final File file;

    public FileResource(File file) {
        this.file = file;
    }
}
