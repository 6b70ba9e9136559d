/*
 * Builds a full screen as a Scaffold with two slot lambdas. One slot shows the config's navigation
 * bar when the config has one. The other shows a SnackbarHost for the state read from the
 * LocalSnackbarHost composition local, when that state is non-null. The caller's content lambda is
 * passed to Scaffold, and navigation bar selections go to onNavBarItemSelected. Both slot lambdas
 * are remembered composable lambdas, so they keep their identity across recompositions while
 * capturing the current config, callback and snackbar state.
 */
package app.melrivan;

import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import androidx.compose.ui.Modifier;

import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarConfig;
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import navigation.NavigationBarKt;

public abstract class FullScreenKt {
    public static final void FullScreen(Modifier modifier, FullScreenConfig fullScreen, final Function2 onNavBarItemSelected, final Function3 content, Composer $composer, final int $changed, final int $default) {
        Modifier it = modifier;
        Intrinsics.checkNotNullParameter(fullScreen, "fullScreen");
        Intrinsics.checkNotNullParameter(onNavBarItemSelected, "onNavBarItemSelected");
        Intrinsics.checkNotNullParameter(content, "content");
        Composer $composer2 = $composer.startRestartGroup(1948600739);
        int $dirty = $changed;
        // Four parameters use masks 6, 48, 384 and 3072 in $changed. A default modifier is marked
        // static with 6. Each other parameter is compared and gets its slot's upper bit when
        // changed (4, 32, 256, 2048) or its lower bit when same.
        if (($default & 1) != 0) {
            $dirty |= 6;
        } else if (($changed & 6) == 0) {
            $dirty |= $composer2.changed(it) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer2.changedInstance(fullScreen) ? 32 : 16;
        }
        if (($changed & 384) == 0) {
            $dirty |= $composer2.changedInstance(onNavBarItemSelected) ? 256 : 128;
        }
        if (($changed & 3072) == 0) {
            $dirty |= $composer2.changedInstance(content) ? 2048 : 1024;
        }
        // 1171 is the force bit plus each parameter's "same" bit (1+2+16+128+1024). Only when all
        // four were reported same and force is clear does the masked value equal 1170 and the body
        // become skippable.
        if ($composer2.shouldExecute(($dirty & 1171) != 1170, $dirty & 1)) {
            Modifier modifier2 = ($default & 1) != 0 ? Modifier.Companion : it;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1948600739, $dirty, -1, "com.atriidev.appscommonpresentation.screens.FullScreen (FullScreen.kt:17)");
            }
            // Null when no provider sets a snackbar host; the snackbar slot lambda checks for that
            // case.
            SnackbarHostState snackBarState = $composer2.consume(ClientScreenRootKt.getLocalSnackbarHost());
            // ($dirty & 14) forwards the modifier bits, and 3456 marks arguments 2 and 3, the
            // remembered slot lambdas, as static. ($dirty << 18) moves content's bits 10 to 12
            // into bits 28 to 30, the slot of argument 9. Default mask 498 (bits 1 and 4 to 8)
            // leaves the nulls and zeros to Scaffold's defaults.
            JavaCompose.Scaffold(modifier2, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-607809794, true, (Function2<Composer, Integer, Unit>) (composer, changed) -> FullScreen$lambda$0(fullScreen, onNavBarItemSelected, composer, changed), $composer2, 54), (Function2) ComposableLambdaKt.rememberComposableLambda(442059421, true, (Function2<Composer, Integer, Unit>) (composer, changed) -> FullScreen$lambda$1(snackBarState, composer, changed), $composer2, 54), null, 0, 0L, 0L, null, content, $composer2, ($dirty & 14) | 3456 | ($dirty << 18 & 1879048192), 498);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            // Keeps the resolved modifier for the restart lambda; the skip branch leaves it as
            // passed.
            it = modifier2;
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            final Modifier scopeModifier = it;
            endRestartGroup.updateScope((composer, changed) -> FullScreen$lambda$2(scopeModifier, fullScreen, onNavBarItemSelected, content, $changed, $default, composer, changed));
        }
    }

    /**
     * Returns early when the config has no navigation bar, which leaves the slot empty. Otherwise
     * NavigationBar receives the config and callback, with default mask 1 for its omitted first
     * argument.
     */
    public static final Unit FullScreen$lambda$0(FullScreenConfig $fullScreen, Function2 $onNavBarItemSelected, Composer it, int $changed) {
        if (it.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-607809794, $changed, -1, "com.atriidev.appscommonpresentation.screens.FullScreen.<anonymous> (FullScreen.kt:30)");
            }
            NavigationBarConfig navigationBar = $fullScreen.getNavigationBar();
            if (navigationBar == null) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
                return Unit.INSTANCE;
            }
            NavigationBarKt.NavigationBar(null, navigationBar, $onNavBarItemSelected, it, 0, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            it.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public static final Unit FullScreen$lambda$1(SnackbarHostState $snackBarState, Composer it, int $changed) {
        if (it.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(442059421, $changed, -1, "com.atriidev.appscommonpresentation.screens.FullScreen.<anonymous> (FullScreen.kt:23)");
            }
            // Both branches open a replace group with a distinct key, so the group structure
            // follows the snackbar host as it appears or disappears.
            if ($snackBarState != null) {
                it.startReplaceGroup(1022529620);
                SnackbarHostKt.SnackbarHost($snackBarState, null, null, it, 0, 6);
                it.endReplaceGroup();
            } else {
                it.startReplaceGroup(1022638213);
                it.endReplaceGroup();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            it.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart entry that calls FullScreen again with the same arguments and the force bit set in
     * $changed.
     */
    public static final Unit FullScreen$lambda$2(Modifier modifier, FullScreenConfig fullScreen, Function2 onNavBarItemSelected, Function3 content, int $changed, int $default, Composer $composer, int $force) {
        FullScreen(modifier, fullScreen, onNavBarItemSelected, content, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }
}
