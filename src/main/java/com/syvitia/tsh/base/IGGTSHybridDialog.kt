package com.syvitia.tsh.base

import android.app.Activity
import app.tsh.dialog.TSHybridDialog
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.bean.TSHType

/** The panel's facade when the page is shown as a dialog over the game (TSHybridDialog) instead of an Activity. */
class IGGTSHybridDialog private constructor() {
    private var dialog: TSHybridDialog? = null

    /** The repayment the game registered with IGGTSHybrid serves both hosts. */
    val repayment: IIGGRepayment?
        get() = IGGTSHybrid.sharedInstance().repayment

    fun showPanel(activity: Activity, type: TSHType = TSHType.TICKETS) {
        dialog = TSHybridDialog.showDialog(activity, type, null, null, null)
    }

    fun closePanel() {
        dialog?.run {
            dismiss()
            onClosed()
        }
        dialog = null
    }

    companion object {
        private val instance = IGGTSHybridDialog()

        fun sharedInstance() = instance
    }
}
