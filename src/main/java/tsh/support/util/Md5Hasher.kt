/*
 * Hashes a string by delegating to MD5, which gives upper-case hex.
 */
package tsh.support.util

import com.syvitia.util.MD5

class Md5Hasher {
    fun hash(value: String): String = MD5().getMD5ofStr(value)
}
