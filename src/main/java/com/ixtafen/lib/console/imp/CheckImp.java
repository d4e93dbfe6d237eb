package com.ixtafen.lib.console.imp;

import com.ixtafen.lib.console.info.CheckStatus;

import java.util.List;

/**
 * A source of check-list rows for the console.
 */
public interface CheckImp {
    List<CheckStatus> onGetStatus();
}
