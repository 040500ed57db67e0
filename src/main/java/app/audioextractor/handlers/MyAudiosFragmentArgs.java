/*
 * Navigation arguments for the my-audios screen, holding one boolean, goBackToRoot. fromBundle
 * reads it from a Bundle and throws IllegalArgumentException when the key is missing, since the
 * argument has no default. equals and hashCode depend only on that flag: two instances with the
 * same value are equal, and the hash is 1 for true and 0 for false.
 */
package app.audioextractor.handlers;

import android.os.Bundle;

import androidx.navigation.NavArgs;

public final class MyAudiosFragmentArgs implements NavArgs {
    public final boolean goBackToRoot;

    public MyAudiosFragmentArgs(boolean goBackToRoot) {
        this.goBackToRoot = goBackToRoot;
    }

    public static final MyAudiosFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(MyAudiosFragmentArgs.class.getClassLoader());
        // A bundle with the key set to false is valid; only a missing key throws.
        if (bundle.containsKey("goBackToRoot")) {
            boolean goBackToRoot = bundle.getBoolean("goBackToRoot");
            return new MyAudiosFragmentArgs(goBackToRoot);
        } else {
            throw new IllegalArgumentException("Required argument \"goBackToRoot\" is missing and does not have an android:defaultValue");
        }
    }

    public final String toString() {
        return new StringBuilder("MyAudiosFragmentArgs(goBackToRoot=")
                .append(this.goBackToRoot).append(')').toString();
    }

    public final boolean equals(Object p) {
        if (this != p) {
            if (p instanceof MyAudiosFragmentArgs) {
                MyAudiosFragmentArgs other = (MyAudiosFragmentArgs) p;
                if (this.goBackToRoot == other.goBackToRoot) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        return this.goBackToRoot ? 1 : 0;
    }
}
