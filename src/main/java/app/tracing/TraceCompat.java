/*
 * Wraps the platform Trace API. Section calls go through on API 18 and above and do nothing below.
 * isEnabled reports whether app tracing is on, using the direct platform call where it links, and
 * otherwise a reflective call to Trace.isTagEnabled with the TRACE_TAG_APP value.
 */
package app.tracing;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TraceCompat {
   private static long traceTag;
   private static Method isTagEnabledMethod;

   public static void beginSection(String sectionName) {
      if (Build.VERSION.SDK_INT >= 18) {
         TraceCompatApi18.beginSection(sectionName);
      }

   }

   /**
    * An InvocationTargetException is not logged: its cause is rethrown unchecked, wrapped in a
    * RuntimeException if needed. Any other reflection failure is only logged at verbose level
    * under the tag Trace.
    */
   private static void logReflectionError(String methodName, Exception exception) {
      if (exception instanceof InvocationTargetException) {
         Throwable cause = exception.getCause();
         if (cause instanceof RuntimeException) {
            throw (RuntimeException)cause;
         } else {
            throw new RuntimeException(cause);
         }
      } else {
         String name = String.valueOf(methodName);
         StringBuilder message = new StringBuilder(name.length() + 32);
         message.append("Unable to call ");
         message.append(name);
         message.append(" via reflection");
         Log.v("Trace", message.toString(), exception);
      }
   }

   public static void endSection() {
      if (Build.VERSION.SDK_INT >= 18) {
         TraceCompatApi18.endSection();
      }

   }

   @SuppressLint({"NewApi"})
   public static boolean isEnabled() {
      // Where Trace.isEnabled is missing, the linkage error is swallowed and the reflective path
      // runs. Once a reflective method is cached, the direct call is skipped.
      try {
         if (isTagEnabledMethod == null) {
            return Trace.isEnabled();
         }
      } catch (NoSuchMethodError ignored) {
      } catch (NoClassDefFoundError ignored) {
      }

      return isTagEnabledReflective();
   }

   /**
    * The field and method are looked up once and cached in the static fields. Below API 18, or
    * after a logged failure, the result is false.
    */
   private static boolean isTagEnabledReflective() {
      if (Build.VERSION.SDK_INT >= 18) {
         try {
            if (isTagEnabledMethod == null) {
               traceTag = Trace.class.getField("TRACE_TAG_APP").getLong((Object)null);
               isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }

            boolean enabled = (Boolean)isTagEnabledMethod.invoke((Object)null, traceTag);
            return enabled;
         } catch (Exception exception) {
            logReflectionError("isTagEnabled", exception);
         }
      }

      return false;
   }
}
