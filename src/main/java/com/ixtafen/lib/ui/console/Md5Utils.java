/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 * It returns null for null or empty input, and an empty string if no MD5 implementation is
 * available.
 */
package com.ixtafen.lib.ui.console;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
  @Nullable
  public static String md5(String value) {
    try {
      if (value == null || value.isEmpty()) {
        return null;
      }
      //Get MD5 Function
      java.security.MessageDigest md = java.security.MessageDigest
          .getInstance("MD5");
      md.update(value.getBytes(StandardCharsets.UTF_8));
      byte[] encryption = md.digest();

      StringBuilder strBuf = new StringBuilder();
      for (int i = 0; i < encryption.length; i++) {
        int temp = encryption[i];
        // Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a leading zero
        // so every byte gives exactly two hex digits, for example 10 becomes "0a".
        if (temp < 0) {
          temp += 256;
        }
        if (temp < 16) {
          strBuf.append("0");
        }
        strBuf.append(Integer.toHexString(temp));
      }
      return strBuf.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "";
    }
  }
}
