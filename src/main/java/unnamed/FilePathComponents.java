/*
 * Value pair of a root File and its list of path segments, compared and hashed on both; segment
 * order matters because List.equals is used.
 */
package unnamed;

import java.io.File;
import java.util.List;

public final class FilePathComponents {
    public final File root;
    public final List segments;

    public FilePathComponents(File root, List segments) {
        this.root = root;
        this.segments = segments;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FilePathComponents)) {
            return false;
        }
        FilePathComponents filePathComponents = (FilePathComponents) other;
        // root and segments are dereferenced directly, so equals and hashCode need both to be
        // non-null.
        return this.root.equals(filePathComponents.root) && this.segments.equals(filePathComponents.segments);
    }

    @Override
    public final int hashCode() {
        return this.segments.hashCode() + (this.root.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "FilePathComponents(root=" + this.root + ", segments=" + this.segments + ")";
    }
}
