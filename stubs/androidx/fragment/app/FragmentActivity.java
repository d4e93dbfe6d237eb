// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX fragment AAR, not served by a
// registry): a real android.app.Activity (through ComponentActivity, which routes activity results)
// whose lifecycle steps move the fragments of its FragmentManager along with it.
package androidx.fragment.app;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.mStateSaved = false;
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.mStateSaved = false;
        mFragments.executePendingTransactions();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.mStateSaved = false;
        mFragments.executePendingTransactions();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragment state never reaches outState here: each fragment fills a throwaway Bundle, and
        // onCreate ignores savedInstanceState, so fragments are not restored after recreation as
        // in AndroidX.
        mFragments.saveAllState(outState);
    }

    @Override
    protected void onStop() {
        mFragments.mStateSaved = true;
        mFragments.dispatchState(Fragment.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.mDestroyed = true;
        mFragments.dispatchState(Fragment.INITIALIZING);
        super.onDestroy();
    }
}
