/*
 * Maps an input fraction to an output by linear interpolation over a table of evenly spaced
 * samples, clamping inputs outside 0 to 1.
 */
package app.view.animation.interpolator;

import android.view.animation.Interpolator;

abstract class LookupTableInterpolator implements Interpolator {
   private final float[] values;
   private final float step;

   protected LookupTableInterpolator(float[] values) {
      this.values = values;
      // Input spacing between samples; with 5 values it is 0.25. The table needs at least two
      // values.
      this.step = 1.0F / (float)(values.length - 1);
   }

   public float getInterpolation(float input) {
      if (input >= 1.0F) {
         return 1.0F;
      } else if (input <= 0.0F) {
         return 0.0F;
      } else {
         float[] table = this.values;
         // Capping at length minus 2 keeps index + 1 in bounds. For example, with values 0, 0.2,
         // 0.5, 0.8, 1 and input 0.6, the index is 2 and the fraction is (0.6 - 0.5) / 0.25 = 0.4,
         // giving 0.5 + 0.4 × 0.3 = 0.62.
         int index = Math.min((int)((float)(table.length - 1) * input), table.length - 2);
         float stepSize = this.step;
         float position = (float)index;
         float[] points = this.values;
         // Linear interpolation between the two neighbouring table entries
         return points[index] + (input - stepSize * position) / stepSize * (points[index + 1] - points[index]);
      }
   }
}
