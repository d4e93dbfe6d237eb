/*
 * Integer resource IDs for the rate dialog's dimension values, one constant per dimen resource;
 * the private constructor prevents instances.
 */
package com.ixtafen.dialog.rate;

public final class R$dimen {
  public static final int ixtafen_lib_rate_dp_16 = 0x7f0700ae;

  public static final int ixtafen_lib_rate_dp_8 = 0x7f0700af;

  public static final int ixtafen_lib_rate_sp_12 = 0x7f0700b0;

  public static final int ixtafen_lib_rate_sp_14 = 0x7f0700b1;

  public static final int ixtafen_lib_rate_sp_16 = 0x7f0700b2;

  public static final int ixtafen_lib_rate_sp_8 = 0x7f0700b3;

  private R$dimen() {
  }
}
