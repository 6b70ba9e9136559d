/*
 * The kinds of content an embedded screen config can declare.
 */
package domain

enum class EmbeddedScreenType { WEB_VIEW, CUSTOM }
