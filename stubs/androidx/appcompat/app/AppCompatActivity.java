// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX appcompat AAR, not served by a
// registry): a FragmentActivity; the platform theme and widgets stand in for AppCompat's.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
