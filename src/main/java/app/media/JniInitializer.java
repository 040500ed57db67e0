/*
 * A stateless zero-argument Kotlin function that calls JNI.Companion.initialize and returns Unit.
 */
package app.media;

import com.pellania.audioextractor.JNI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class JniInitializer extends Lambda implements Function0 {
    /**
     * A shared instance: the function captures nothing, so one object can serve every caller.
     */
    public static final JniInitializer INSTANCE = new JniInitializer();

    public JniInitializer() {
        super(0);
    }

    @Override
    public final Object invoke() {
        JNI.Companion.initialize();
        return Unit.INSTANCE;
    }
}
