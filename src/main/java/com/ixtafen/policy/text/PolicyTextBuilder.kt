/*
 * Builds the text of the privacy policy or terms of service from a raw resource by filling in the
 * account name, colors and, optionally, a contact email. Setters may be called in any order, and
 * build reads only the final state. The region comes from whichever of setPolicyAccount or
 * setAccount ran last, and together with documentType it picks one of four raw files.
 */
package com.ixtafen.policy.text

import android.content.Context
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.ColorFormatter
import com.ixtafen.policy.util.ResourceReader

class PolicyTextBuilder(private val context: Context) {

    companion object {
        private const val PLACEHOLDER_FORE_COLOR = "[ewForeColor]"
        private const val PLACEHOLDER_BG_COLOR = "[ewBgColor]"
        private const val PLACEHOLDER = "[ixtafen]"
    }

    /**
     * Defaults are 0x3D3D3D for the fore color and -1 for the background, both turned into strings
     * by ColorFormatter for the color placeholders.
     */
    private var foreColor = 0x3D3D3D
    private var bgColor = -1
    private var policyAccount: PolicyAccount? = null
    private var accountName: String? = null
    private var contactEmail: String? = null
    private var isCnVariant = false

    fun setForeColor(color: Int): PolicyTextBuilder {
        foreColor = color
        return this
    }

    fun setBgColor(color: Int): PolicyTextBuilder {
        bgColor = color
        return this
    }

    fun setPolicyAccount(account: PolicyAccount): PolicyTextBuilder {
        policyAccount = account
        isCnVariant = PolicyAccount.MAINLAND_CHINA == account
        return this
    }

    fun setAccount(name: String, email: String, isCn: Boolean): PolicyTextBuilder {
        accountName = name
        contactEmail = email
        isCnVariant = isCn
        return this
    }

    // 1 selects the privacy policy, any other value the terms of service
    private var documentType = 1

    fun setDocumentType(type: Int): PolicyTextBuilder {
        documentType = type
        return this
    }

    fun build(): String {
        // A name given with setAccount wins over the PolicyAccount's name; with neither, build
        // throws before any resource is read.
        val account = accountName ?: policyAccount?.accountName
            ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")

        var raw: String
        // Region and documentType pick the file: for example, isCnVariant true with documentType 2
        // reads ew_policy_cn_terms. A resource that reads as null becomes an empty string.
        raw = if (isCnVariant) {
            if (documentType == 1) {
                val rawRes = ResourceReader.readRawResource(context, R.raw.ew_policy_cn_policy)
                rawRes ?: ""
            } else {
                val rawRes = ResourceReader.readRawResource(context, R.raw.ew_policy_cn_terms)
                rawRes ?: ""
            }
        } else {
            if (documentType == 1) {
                val rawRes = ResourceReader.readRawResource(context, R.raw.ew_policy_gp_policy)
                rawRes ?: ""
            } else {
                val rawRes = ResourceReader.readRawResource(context, R.raw.ew_policy_gp_terms)
                rawRes ?: ""
            }
        }
        // Each replace covers every occurrence of its placeholder.
        raw = raw.replace(PLACEHOLDER, account)
            .replace(PLACEHOLDER_FORE_COLOR, ColorFormatter.toHexColorString(foreColor))
            .replace(PLACEHOLDER_BG_COLOR, ColorFormatter.toHexColorString(bgColor))
        val email = contactEmail
        // Without a contact email, the fixed address in the resource text is left as it is.
        return email?.let { raw.replace("privacy@company.example", it) } ?: raw
    }
}
