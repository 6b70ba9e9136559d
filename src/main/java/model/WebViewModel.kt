/*
 * Enums for the offline page type, the code injection stage and the indicator position.
 */
package model

enum class NoInternetScreenType { DEFAULT, CUSTOM }

enum class PermissionStage { ON_PAGE_START, ON_PAGE_FINISH }

enum class ProgressIndicatorPosition { TOP, CENTER, BOTTOM }
