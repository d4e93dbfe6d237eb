/*
 * Integer resource IDs for the rate dialog's drawables, such as button and dialog backgrounds,
 * star states and images; the private constructor prevents instances.
 */
package com.ixtafen.dialog.rate;

public final class R$drawable {
  public static final int ixtafen_lib_rate_bt_bg = 0x7f08009d;

  public static final int ixtafen_lib_rate_dialog_bg = 0x7f08009e;

  public static final int ixtafen_lib_rate_ic_close = 0x7f08009f;

  public static final int ixtafen_lib_rate_ic_rate_off = 0x7f0800a0;

  public static final int ixtafen_lib_rate_ic_rate_on = 0x7f0800a1;

  public static final int ixtafen_lib_rate_img_hand = 0x7f0800a2;

  public static final int ixtafen_lib_rate_img_rate = 0x7f0800a3;

  public static final int ixtafen_lib_rate_ratingbar_bg = 0x7f0800a4;

  private R$drawable() {
  }
}
