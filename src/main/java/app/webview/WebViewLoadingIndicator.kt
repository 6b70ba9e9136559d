/*
 * Draws an animated page-load progress indicator inside a Box when the config enables it. The
 * incoming progress is clamped to 0..1 and eased toward each new value with a spring. The
 * indicator is aligned from config.position and shown only while a load is partway done.
 * config.type picks one of six Material 3 indicator kinds, and config.indefinite chooses between
 * the kind's indeterminate form and a determinate form that reads the animated value. The helper
 * functions at the end pass that value through unchanged.
 */
package app.webview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ContainedLoadingIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.LoadingIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.alignment.toAlignment
import app.indicator.WebViewProgressIndicatorType
import com.atriidev.commonclientdomain.components.web_view.WebViewProgressIndicator

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
internal fun BoxScope.WebViewLoadingIndicator(
    modifier: Modifier = Modifier,
    config: WebViewProgressIndicator,
    progress: Float,
) {

    if (config.enabled) {
        // Created once with the first clamped progress, and later values only arrive through the
        // effect below; for example, a first progress of 1.3 starts the animation at 1.
        val animated = remember { Animatable(progress.coerceIn(0f, 1f)) }

        // Each new progress value restarts this effect, so a spring still running toward an older
        // target is replaced by one toward the latest value.
        LaunchedEffect(progress) {
            animated.animateTo(
                targetValue = progress.coerceIn(0f, 1f),
                animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
            )
        }

        // Read during composition, so each animation frame recomposes and the progress lambdas
        // below see the current value.
        val animatedProgress = animated.value

        // Only visible while a load is in progress.
        AnimatedVisibility(
            visible = progress > 0f && progress < 1f,
            modifier = modifier.align(config.position.toAlignment()),
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut(),
        ) {
            // In every branch the indefinite form takes no progress at all. The determinate form
            // gets a lambda, so the indicator reads animatedProgress when it draws.
            when (config.type) {
                WebViewProgressIndicatorType.LOADING -> {
                    if (config.indefinite) {
                        LoadingIndicator()
                    } else {
                        LoadingIndicator(progress = { progressValue(animatedProgress) })
                    }
                }

                WebViewProgressIndicatorType.LOADING_CONTAINED -> {
                    if (config.indefinite) {
                        ContainedLoadingIndicator()
                    } else {
                        ContainedLoadingIndicator(progress = { progressValueContained(animatedProgress) })
                    }
                }

                WebViewProgressIndicatorType.CIRCULAR -> {
                    if (config.indefinite) {
                        CircularProgressIndicator()
                    } else {
                        CircularProgressIndicator(progress = { progressValueCircular(animatedProgress) })
                    }
                }

                WebViewProgressIndicatorType.CIRCULAR_WAVY -> {
                    if (config.indefinite) {
                        CircularWavyProgressIndicator()
                    } else {
                        CircularWavyProgressIndicator(progress = { progressValueWavy(animatedProgress) })
                    }
                }

                WebViewProgressIndicatorType.LINEAR -> {
                    if (config.indefinite) {
                        LinearProgressIndicator()
                    } else {
                        LinearProgressIndicator(
                            progress = { progressValueLinear(animatedProgress) },
                        )
                    }
                }

                WebViewProgressIndicatorType.LINEAR_WAVY -> {
                    if (config.indefinite) {
                        LinearWavyProgressIndicator()
                    } else {
                        LinearWavyProgressIndicator(
                            progress = { progressValueLinearWavy(animatedProgress) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Returns its input unchanged, as do the five inline helpers below, so every determinate indicator
 * shows the spring-animated value as is.
 */
internal fun progressValue(value: Float): Float = value

internal inline fun progressValueContained(value: Float): Float = value

internal inline fun progressValueCircular(value: Float): Float = value

internal inline fun progressValueWavy(value: Float): Float = value

internal inline fun progressValueLinear(value: Float): Float = value

internal inline fun progressValueLinearWavy(value: Float): Float = value
