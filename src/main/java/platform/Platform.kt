/*
 * Reports the running platform; currentPlatform always returns DESKTOP.
 */
package platform

enum class Platform { ANDROID, DESKTOP }

fun currentPlatform(): Platform = Platform.DESKTOP

fun isAndroid(platform: Platform): Boolean = platform == Platform.ANDROID
