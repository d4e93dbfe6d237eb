/*
 * Integer resource IDs for the views in the rate dialog layout; the class cannot be instantiated.
 */
package com.ixtafen.dialog.rate;

public final class R$id {
  /** 按钮
 */
  public static final int btRate = 0x7f0a007d;

  /** 主布局
 */
  public static final int conLayout = 0x7f0a00a0;

  public static final int ivClose = 0x7f0a0173;

  /** 手图标
 */
  public static final int ivHand = 0x7f0a0174;

  /** 星星
 */
  public static final int ratingBar = 0x7f0a0203;

  public static final int tvTip = 0x7f0a02b9;

  private R$id() {
  }
}
