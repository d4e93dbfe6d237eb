/*
 * Resource IDs of the rate dialog's text strings.
 */
package com.ixtafen.dialog.rate;

public final class R$string {
  public static final int ixtafen_lib_rate_bt = 0x7f12008d;

  public static final int ixtafen_lib_rate_tip = 0x7f12008e;

  public static final int ixtafen_lib_rate_title = 0x7f12008f;

  private R$string() {
  }
}
