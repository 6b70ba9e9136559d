/*
 * Current wall-clock time in milliseconds since the Unix epoch.
 */
package app.time

fun currentTimeMillis(): Long = System.currentTimeMillis()
