/*
 * Mutable dp margins for the four sides of a dialog, all zero by default, compared by value.
 */
package feedback.sdk.ui;

import java.util.Objects;

final class Margins {
   public float left;
   public float right;
   public float top;
   public float bottom;

   /**
    * Equality needs exactly the same class and identical float values on all four sides.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && Margins.class == other.getClass()) {
         Margins margins = (Margins)other;
         // Two margins are equal when every side has the same value.
         return margins.left == this.left && margins.top == this.top && margins.right == this.right && margins.bottom == this.bottom;
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Adding 0.0F turns -0.0F into 0.0F, so margins that equals treats as equal, since -0.0F ==
      // 0.0F, also hash the same.
      return Objects.hash(this.left + 0.0F, this.top + 0.0F, this.right + 0.0F, this.bottom + 0.0F);
   }

   public String toString() {
      return "Margin{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
   }
}
