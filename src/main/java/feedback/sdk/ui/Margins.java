package feedback.sdk.ui;

import java.util.Objects;

/**
 * Sides are in dp and all start at 0.
 */
final class Margins {
   public float left;
   public float right;
   public float top;
   public float bottom;

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && Margins.class == other.getClass()) {
         Margins margins = (Margins)other;
         // Two margins are equal when every side differs by less than 1e-7.
         return Math.abs(margins.left - this.left) < 1.0E-7F && Math.abs(margins.top - this.top) < 1.0E-7F && Math.abs(margins.right - this.right) < 1.0E-7F && Math.abs(margins.bottom - this.bottom) < 1.0E-7F;
      } else {
         return false;
      }
   }

   public int hashCode() {
      return Objects.hash(this.left, this.top, this.right, this.bottom);
   }

   public String toString() {
      return "Margin{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
   }
}
