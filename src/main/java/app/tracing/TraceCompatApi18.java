/*
 * Forwards section begin and end calls directly to the platform Trace class.
 */
package app.tracing;

import android.os.Trace;

final class TraceCompatApi18 {
   public static void beginSection(String sectionName) {
      Trace.beginSection(sectionName);
   }

   public static void endSection() {
      Trace.endSection();
   }
}
