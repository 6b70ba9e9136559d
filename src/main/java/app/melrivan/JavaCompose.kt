/*
 * Connects Kotlin and Java screen code in both directions. The first two composables hand the
 * caller's composer to the Java entry points for full and embedded screens. The remaining
 * functions give Java fixed JVM names, set with @JvmName, for Compose's Updater helpers and for
 * PaddingValues, Text and Scaffold.
 */
@file:JvmName("JavaCompose")

package app.melrivan

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.FabPosition
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarItemConfig
import com.atriidev.commonclientdomain.components.screen.EmbeddedScreenConfig
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig

// Kotlin callers reach the compiled-Compose Java screens through these composables, and the Java
// screens reach library members whose JVM names Java can't spell (they carry a hyphen) through
// the functions below them.

@Composable
fun FullScreen(
    modifier: Modifier = Modifier,
    config: FullScreenConfig,
    onNavigationItemClick: (Int, NavigationBarItemConfig) -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) = FullScreenKt.FullScreen(
    modifier, config, onNavigationItemClick,
    // A composable lambda is a ComposableLambda at run time; Kotlin can't cast it to Function3
    // itself, as its arity check sees a Function2 first.
    content as ComposableLambda, currentComposer, 0, 0,
)

/**
 * Like FullScreen, this passes the current composer, with zero for both trailing int arguments, to
 * the Java entry point.
 */
@Composable
fun EmbeddedScreen(modifier: Modifier = Modifier, config: EmbeddedScreenConfig) =
    EmbeddedScreenKt.EmbeddedScreen(modifier, config, currentComposer, 0, 0)

/**
 * Lets Java build an Updater over a composer, to be passed to set and reconcile below.
 */
@JvmName("updater")
fun <T> updater(composer: Composer): Updater<T> = Updater(composer)

/**
 * Forwards to Updater.set, which runs block on the node when the node is new or when value has
 * changed. The Int overload below shares the Java name set and is told apart by its int parameter.
 */
@JvmName("set")
fun <T, V> set(updater: Updater<T>, value: V, block: T.(V) -> Unit) = updater.set(value, block)

@JvmName("set")
fun <T> set(updater: Updater<T>, value: Int, block: T.(Int) -> Unit) = updater.set(value, block)

/**
 * Forwards to Updater.reconcile under a name Java can call.
 */
@JvmName("reconcile")
fun <T> reconcile(updater: Updater<T>, block: T.() -> Unit) = updater.reconcile(block)

/**
 * The Kotlin name is lower case so that the call inside reaches Compose's PaddingValues and not
 * this function; Java still calls it PaddingValues.
 */
@JvmName("PaddingValues")
fun paddingValues(horizontal: Dp, vertical: Dp): PaddingValues = PaddingValues(horizontal, vertical)

/**
 * Arguments go to material3 Text by position, so this list must keep that function's order.
 * Several neighbours share a type (fontSize, letterSpacing and lineHeight are TextUnit; maxLines
 * and minLines are Int), so swapping them would still compile.
 */
@JvmName("Text")
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    autoSize: TextAutoSize? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) = androidx.compose.material3.Text(
    text, modifier, color, autoSize, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing,
    textDecoration, textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
)

/**
 * This also forwards by position. topBar, bottomBar, snackbarHost and floatingActionButton share
 * one type, so their order must match material3 Scaffold's. contentColor defaults to the colour
 * that contrasts with containerColor.
 */
@JvmName("Scaffold")
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    floatingActionButtonPosition: FabPosition = FabPosition.End,
    containerColor: Color = MaterialTheme.colorScheme.background,
    contentColor: Color = contentColorFor(containerColor),
    contentWindowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
    content: @Composable (PaddingValues) -> Unit,
) = androidx.compose.material3.Scaffold(
    modifier, topBar, bottomBar, snackbarHost, floatingActionButton, floatingActionButtonPosition,
    containerColor, contentColor, contentWindowInsets, content,
)
