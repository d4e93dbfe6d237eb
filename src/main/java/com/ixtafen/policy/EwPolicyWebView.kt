/*
 * A WebView that turns its XML attributes into policy HTML through PolicyTextBuilder and loads it.
 * Only the constructors that take an AttributeSet read attributes, and applyAttributes returns
 * early when attrs is null. The builder gets colours, a document type and an account, and the page
 * loads after a short delay.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EwPolicyWebView: WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        applyAttributes(context, attrs, defStyle)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return
        val array = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)
        val foreColor = array.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = array.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // A contentType of 1 maps to document type 1, and any other value maps to 2.
        val contentType = array.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        val policyAccountNo = array.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        var policyAccount: EwPolicySDK.PolicyAccount? = null
        // The default of 0 matches no No_, so policyAccount stays null.
        for (account in EwPolicySDK.PolicyAccount.values()) {
            if (policyAccountNo == account.No_) {
                policyAccount = account
                break
            }
        }
        val customPolicyAccount = array.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // An explicit isCNAccount value wins. Without it, the account counts as CN only when
        // customPolicyBriefAccount is absent.
        val isCnAccount = if (array.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            array.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !array.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }
        val customEmail = array.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.newPolicyHtmlBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setDocumentType(if (contentType == 1) 1 else 2)
        // A predefined account wins. The custom name and email are used only when both are
        // non-empty, and otherwise neither setter is called.
        if (policyAccount != null) {
            builder.setPolicyAccount(policyAccount)
        } else if (customPolicyAccount != null && customPolicyAccount.isNotEmpty() && customEmail != null && customEmail.isNotEmpty()) {
            builder.setAccount(customPolicyAccount, customEmail, isCnAccount)
        }
        // The HTML is built and loaded 200 ms later. The lambda reads only builder, so the
        // TypedArray can be recycled straight after posting.
        postDelayed({
            loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null)
        }, 200L)
        array.recycle()
    }
}
