/*
 * Resource IDs of the rate dialog's styles.
 */
package com.ixtafen.dialog.rate;

public final class R$style {
  public static final int IxtafenRateDialog = 0x7f1300ed;

  public static final int IxtafenRateRatingBar = 0x7f1300ee;

  private R$style() {
  }
}
