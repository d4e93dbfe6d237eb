/*
 * Receives the list item a user selected in an adapter.
 */
package com.ixtafen.lib.ui.config;

interface InfoCallback<Info> {
    void onItemSelected(Info item);
}
