/*
 * Lays out an embedded screen as a Box node and picks its body from the config's type. WEB_VIEW
 * shows a full-size AppWebView, or an InfoText prompt when the web config is null, and CUSTOM
 * shows a placeholder InfoText. InfoText is a restartable 24sp Text used by both branches. Each
 * composable computes dirty bits from $changed, then either runs or skips its body, and registers
 * a restart lambda that calls it again with the force bit set. Two static composition locals are
 * exposed through getters: an edge-to-edge flag that defaults to false and a content padding that
 * defaults to zero.
 */
package app.melrivan;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.SizeKt;

import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.TextUnitKt;

import com.atriidev.commonclientdomain.components.screen.EmbeddedScreenConfig;
import com.atriidev.commonclientdomain.components.web_view.WebViewConfig;

import domain.EmbeddedScreenType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.webview.AppWebViewKt;

public abstract class EmbeddedScreenKt {
    /**
     * Read as false wherever no provider supplies a value. Because the local is static, providing
     * a new value recomposes everything under the provider instead of tracking individual readers.
     */
    public static final ProvidableCompositionLocal<Boolean> EdgeToEdgeLocal = CompositionLocalKt.staticCompositionLocalOf(() -> EdgeToEdgeLocal$lambda$0());
    /**
     * Static local with the value from LocalContentPadding$lambda$1 as its default when nothing is
     * provided.
     */
    public static final ProvidableCompositionLocal<PaddingValues> LocalContentPadding = CompositionLocalKt.staticCompositionLocalOf(() -> LocalContentPadding$lambda$1());

    public static final void EmbeddedScreen(Modifier modifier, EmbeddedScreenConfig embeddedScreen, Composer $composer, final int $changed, final int $default) {
        Modifier it = modifier;
        Intrinsics.checkNotNullParameter(embeddedScreen, "embeddedScreen");
        Composer $composer2 = $composer.startRestartGroup(1521856816);
        int $dirty = $changed;
        // Each parameter owns three bits of $changed starting at bit 1: modifier uses mask 6 and
        // embeddedScreen uses mask 48. When the default modifier is used, both bits are set (6) to
        // mark it static. Otherwise the composer compares the value and sets 4 for changed or 2
        // for same.
        if (($default & 1) != 0) {
            $dirty |= 6;
        } else if (($changed & 6) == 0) {
            $dirty |= $composer2.changed(it) ? 4 : 2;
        }
        if (($changed & 48) == 0) {
            $dirty |= $composer2.changedInstance(embeddedScreen) ? 32 : 16;
        }
        // The mask 19 selects the force bit plus the "same" bits of both parameters. The value 18
        // (2|16) means both were reported same and force is clear, so shouldExecute gets
        // parametersChanged false and may skip the body.
        if ($composer2.shouldExecute(($dirty & 19) != 18, $dirty & 1)) {
            Modifier modifier2 = ($default & 1) != 0 ? Modifier.Companion : it;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1521856816, $dirty, -1, "com.atriidev.appscommonpresentation.screens.EmbeddedScreen (EmbeddedScreen.kt:27)");
            }
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            // The key hash, current locals and materialized modifier are gathered before the node
            // opens so the setters below can apply them to the Box node.
            int compositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode($composer2, 0));
            CompositionLocalMap localMap = $composer2.getCurrentCompositionLocalMap();
            Modifier then = ComposedModifierKt.materializeModifier($composer2, modifier2);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0 factory = companion.getConstructor();
            if ($composer2.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }
            // Emit the Box layout node
            $composer2.startReusableNode();
            // On first composition a node is created from the ComposeUiNode constructor. On later
            // passes the existing node is reused, and only the setters below change it.
            if ($composer2.getInserting()) {
                $composer2.createNode(factory);
            } else {
                $composer2.useNode();
            }
            Composer nodeComposer = JavaCompose.updater($composer2);
            JavaCompose.set(nodeComposer, boxMeasurePolicy, companion.getSetMeasurePolicy());
            JavaCompose.set(nodeComposer, localMap, companion.getSetResolvedCompositionLocals());
            JavaCompose.set(nodeComposer, compositeKeyHash, companion.getSetCompositeKeyHash());
            JavaCompose.reconcile(nodeComposer, companion.getApplyOnDeactivatedNodeAssertion());
            JavaCompose.set(nodeComposer, then, companion.getSetModifier());
            BoxScopeInstance this_$iv = BoxScopeInstance.INSTANCE;
            EmbeddedScreenType screenType = embeddedScreen.getType();
            // Each branch runs inside its own replace group with a distinct key. Switching between
            // web view, missing config and custom UI therefore replaces that slot's content
            // instead of matching against another branch's groups.
            switch (screenType) {
                case WEB_VIEW:
                    $composer2.startReplaceGroup(1213691751);
                    WebViewConfig webConfig = embeddedScreen.getWebConfig();
                    if (webConfig == null) {
                        $composer2.startReplaceGroup(316249478);
                        InfoText("Please provide a web config", $composer2, 6);
                        $composer2.endReplaceGroup();
                    } else {
                        $composer2.startReplaceGroup(316253809);
                        // Default mask 12 sets bits 2 and 3, leaving the two null arguments to
                        // AppWebView's own defaults.
                        AppWebViewKt.AppWebView(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), webConfig, null, null, $composer2, 6, 12);
                        $composer2.endReplaceGroup();
                    }
                    $composer2.endReplaceGroup();
                    break;
                case CUSTOM:
                    $composer2.startReplaceGroup(316243218);
                    InfoText("Custom Ui Coming Soon... 🔜", $composer2, 6);
                    $composer2.endReplaceGroup();
                    break;
                // Any other type value closes its empty group and then throws
                // NoWhenBranchMatchedException.
                default:
                    $composer2.startReplaceGroup(316241743);
                    $composer2.endReplaceGroup();
                    throw new NoWhenBranchMatchedException();
            }
            $composer2.endNode();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            // Stores the modifier actually used so the restart lambda below captures it.
            modifier = modifier2;
        } else {
            $composer2.skipToGroupEnd();
            modifier = it;
        }
        // endRestartGroup returns a scope only when this group can be recomposed on its own. The
        // registered lambda calls EmbeddedScreen again with the same arguments, $changed | 1 to
        // force execution, and the original $default.
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            final Modifier scopeModifier = modifier;
            endRestartGroup.updateScope((composer, changed) -> EmbeddedScreen$lambda$2(scopeModifier, embeddedScreen, $changed, $default, composer, changed));
        }
    }

    public static final Unit EmbeddedScreen$lambda$2(Modifier modifier, EmbeddedScreenConfig embeddedScreen, int $changed, int $default, Composer $composer, int $force) {
        EmbeddedScreen(modifier, embeddedScreen, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }

    public static final void InfoText(String text, Composer $composer, final int $changed) {
        Intrinsics.checkNotNullParameter(text, "text");
        Composer $composer2 = $composer.startRestartGroup(27803511);
        int $dirty = $changed;
        if (($changed & 6) == 0) {
            $dirty |= $composer2.changed(text) ? 4 : 2;
        }
        if ($composer2.shouldExecute(($dirty & 3) != 2, $dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(27803511, $dirty, -1, "com.atriidev.appscommonpresentation.screens.InfoText (EmbeddedScreen.kt:55)");
            }
            // ($dirty & 14) passes the text's change bits through, and 24576 (bits 13 and 14)
            // marks the fifth argument, the 24sp size, as static. Default mask 262126 leaves every
            // argument except the text and the size to Text's defaults.
            JavaCompose.Text(text, null, 0L, null, TextUnitKt.getSp(24), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer2, ($dirty & 14) | 24576, 0, 262126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer2.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((composer, changed) -> InfoText$lambda$3(text, $changed, composer, changed));
        }
    }

    public static final Unit InfoText$lambda$3(String text, int $changed, Composer $composer, int $force) {
        InfoText(text, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    public static final boolean EdgeToEdgeLocal$lambda$0() {
        return false;
    }

    public static final PaddingValues LocalContentPadding$lambda$1() {
        return JavaCompose.PaddingValues(0.0f, 0.0f);
    }

    public static final ProvidableCompositionLocal<Boolean> getEdgeToEdgeLocal() {
        return EdgeToEdgeLocal;
    }

    public static final ProvidableCompositionLocal<PaddingValues> getLocalContentPadding() {
        return LocalContentPadding;
    }
}
