/*
 * Hands the repayment component the player ID read from the shared compact proxy, or null when no
 * proxy is registered.
 */
package app.tsh.dialog

import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager

class GameIdCompatProxy(
) : IGGRepaymentCompatProxy {

    override fun getIGGID(): String? {
        return TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getIGGID()
    }
}
