package com.ixtafen.lib.console.imp;

import com.ixtafen.lib.console.info.ServiceStatus;

/**
 * A module's service row in the console: its current status.
 */
public interface ServiceImp {
    ServiceStatus onGetStatus();
}
