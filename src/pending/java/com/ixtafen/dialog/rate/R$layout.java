/*
 * Resource ID of the rate dialog's layout.
 */
package com.ixtafen.dialog.rate;

public final class R$layout {
  public static final int ixtafen_lib_rate_layout = 0x7f0d0055;

  private R$layout() {
  }
}
