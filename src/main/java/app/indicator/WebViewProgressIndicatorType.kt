/*
 * The progress indicator styles that a web view config can choose from.
 */
package app.indicator

enum class WebViewProgressIndicatorType {
    LOADING, LOADING_CONTAINED, CIRCULAR, CIRCULAR_WAVY, LINEAR, LINEAR_WAVY
}
