/*
 * Supplies one constant log tag string through a function.
 */
package tsh.support.util

object LogTag {
    fun getTag() = "TSHybrid"
}
