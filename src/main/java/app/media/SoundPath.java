/*
 * Holds a sound file path along with a mutable source index and loaded flag. Equality and hashing
 * cover all three fields.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public final class SoundPath {
    public final String path;
    /**
     * sourceIdx and loaded feed into hashCode and can change, so changing them while the object is
     * a key in a hash set or map makes it unfindable.
     */
    public int sourceIdx;
    public boolean loaded;

    public SoundPath(String path) {
        this.path = path;
        this.sourceIdx = 0;
        this.loaded = false;
    }

    @Override
    public final String toString() {
        return "SoundPath(path=" + path + ", sourceIdx=" + sourceIdx + ", loaded=" + loaded + ')';
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SoundPath)) return false;
        SoundPath soundPath = (SoundPath) other;
        if (!Intrinsics.areEqual(this.path, soundPath.path)) return false;
        if (this.sourceIdx != soundPath.sourceIdx) return false;
        return this.loaded == soundPath.loaded;
    }

    @Override
    public final int hashCode() {
        int result;
        result = path.hashCode();
        // Example: with a path hash h, sourceIdx 2 and loaded true, the hash is (h*31+2)*31+1.
        return ((result * 31 + sourceIdx) * 31) + (loaded ? 1 : 0);
    }
}
