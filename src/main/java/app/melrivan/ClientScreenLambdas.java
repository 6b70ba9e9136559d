/*
 * Holds three composable lambdas, each built once in the static initializer and shared through
 * static fields, getters and INSTANCE. Each takes one non-null item plus the Composer and change
 * flags. Two of them throw NotImplementedError with the message "An operation is not implemented:
 * Id configuration coming soon...". The third draws nothing and returns Unit.
 */
package app.melrivan;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ClientScreenLambdas {
    public static final ClientScreenLambdas INSTANCE;
    public static Function3 idConfigComingSoonLambda = null;
    public static Function3 idConfigPlaceholderLambda = null;
    public static Function3 emptyItemLambda = null;

    static {
        INSTANCE = new ClientScreenLambdas();
        // The first argument of composableLambdaInstance is the group key, the same number this
        // lambda's body passes to traceEventStart. The false marks the lambda as untracked. The
        // anonymous Function3 only unboxes the Composer and Integer and forwards them to the
        // static body.
        idConfigComingSoonLambda = ComposableLambdaKt.composableLambdaInstance(-1105392582, false, new Function3() {
            @Override
            public final Object invoke(Object item, Object composer, Object changed) {
                return ClientScreenLambdas.IdConfigComingSoonContent$lambda$0(item, (Composer) composer, ((Integer) changed).intValue());
            }
        });
        idConfigPlaceholderLambda = ComposableLambdaKt.composableLambdaInstance(-678015645, false, new Function3() {
            @Override
            public final Object invoke(Object item, Object composer, Object changed) {
                return ClientScreenLambdas.IdConfigPlaceholderContent$lambda$1(item, (Composer) composer, ((Integer) changed).intValue());
            }
        });
        emptyItemLambda = ComposableLambdaKt.composableLambdaInstance(766971291, false, new Function3() {
            @Override
            public final Object invoke(Object item, Object composer, Object changed) {
                return ClientScreenLambdas.EmptyItemContent$lambda$2(item, (Composer) composer, ((Integer) changed).intValue());
            }
        });
    }

    public final Function3 getIdConfigComingSoonLambda() {
        return idConfigComingSoonLambda;
    }

    public final Function3 getIdConfigPlaceholderLambda() {
        return idConfigPlaceholderLambda;
    }

    public final Function3 getEmptyItemLambda() {
        return emptyItemLambda;
    }

    /**
     * Rejects a null item through checkNotNullParameter and opens a trace section only while
     * tracing is active. It then throws, so no Unit is ever returned.
     */
    public static final Unit IdConfigComingSoonContent$lambda$0(Object it, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1105392582, $changed, -1, "com.atriidev.appscommonpresentation.screens.ComposableSingletons$ClientScreenRootKt.lambda$-1105392582.<anonymous> (ClientScreenRoot.kt:167)");
        }
        String message$iv = "Id configuration coming soon...";
        throw new NotImplementedError("An operation is not implemented: " + message$iv);
    }

    /**
     * Same behaviour as IdConfigComingSoonContent$lambda$0 under its own trace key: it null-checks
     * the item and then throws the same NotImplementedError.
     */
    public static final Unit IdConfigPlaceholderContent$lambda$1(Object it, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-678015645, $changed, -1, "com.atriidev.appscommonpresentation.screens.ComposableSingletons$ClientScreenRootKt.lambda$-678015645.<anonymous> (ClientScreenRoot.kt:263)");
        }
        String message$iv = "Id configuration coming soon...";
        throw new NotImplementedError("An operation is not implemented: " + message$iv);
    }

    /**
     * Opens and closes an empty trace section when tracing is active and emits no UI, so any
     * non-null item given to this lambda renders nothing.
     */
    public static final Unit EmptyItemContent$lambda$2(Object it, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(766971291, $changed, -1, "com.atriidev.appscommonpresentation.screens.ComposableSingletons$ClientScreenRootKt.lambda$766971291.<anonymous> (ClientScreenRoot.kt:250)");
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
