package com.ixtafen.easy.imp

import android.view.ViewGroup

/** What an activity using SDKEasy supplies: the container its banner goes into (null: none). */
interface SDKEasyActivityImp {
    fun onCreateBanner(): ViewGroup?
}
