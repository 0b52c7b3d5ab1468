/*
 * Abstract base that only passes its File on to the FileResource constructor.
 */
package unnamed;

import java.io.File;

public abstract class FileBackedStore extends FileResource {
    public FileBackedStore(File file) {
        super(file);
    }
}
