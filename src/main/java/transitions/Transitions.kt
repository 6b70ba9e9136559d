package transitions

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene

/** A pushed screen slides in from the right. */
fun navTransitionSpec(): AnimatedContentTransitionScope<Scene<NavKey>>.() -> ContentTransform = {
    (slideInHorizontally { it } + fadeIn()) togetherWith fadeOut()
}

/** The screen under a popped one slides in from the left. */
fun navPopTransitionSpec(): AnimatedContentTransitionScope<Scene<NavKey>>.() -> ContentTransform = {
    (slideInHorizontally { -it } + fadeIn()) togetherWith fadeOut()
}

/** A back gesture pops as a back press does. */
fun navPredictivePopTransitionSpec(): AnimatedContentTransitionScope<Scene<NavKey>>.(Int) -> ContentTransform = {
    (slideInHorizontally { -it } + fadeIn()) togetherWith fadeOut()
}
