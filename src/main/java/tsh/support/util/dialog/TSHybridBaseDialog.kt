package tsh.support.util.dialog

import app.tsh.session.SessionManager

object TSHybridBaseDialog {
    /** What a page host calls when the user closes it. */
    object Listeners {
        fun closeView() = SessionManager.sharedInstance().reset()
    }

    fun getListeners() = Listeners
}
