/*
 * Tells debug runs apart from normal ones by a JVM system property.
 */
package app.environment

object AppEnvironment {
    /** Debug builds are run with -Dclient.debug=true. */
    fun isDebug(): Boolean = System.getProperty("client.debug").toBoolean()
}
