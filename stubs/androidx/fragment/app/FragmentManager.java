// Stand-in for androidx.fragment.app.FragmentManager (AndroidX fragment AAR, not served by a
// registry): keeps the host's fragments, runs committed transactions (posted to the main thread,
// or at once for commitNow) and moves every fragment to the host activity's lifecycle state.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = this::executePendingTransactions;
    int mHostState = Fragment.INITIALIZING;
    boolean mStateSaved;
    boolean mDestroyed;
    private boolean mExecuting;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Only added fragments are searched, by container id; AndroidX also searches active fragments
     * that are no longer added.
     */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean isStateSaved() {
        return mStateSaved;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Neither this method nor executeNow checks for the main thread, and this one does not check
     * for a nested call, while AndroidX throws IllegalStateException in both cases.
     */
    public boolean executePendingTransactions() {
        mHandler.removeCallbacks(mExecCommit);
        boolean did = false;
        while (!mPending.isEmpty()) {
            FragmentTransaction tx = mPending.remove(0);
            execute(tx);
            did = true;
        }
        return did;
    }

    void enqueue(FragmentTransaction tx, boolean allowStateLoss) {
        checkState(allowStateLoss);
        mPending.add(tx);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void executeNow(FragmentTransaction tx, boolean allowStateLoss) {
        checkState(allowStateLoss);
        if (mExecuting) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        execute(tx);
    }

    private void checkState(boolean allowStateLoss) {
        if (mDestroyed) {
            throw new IllegalStateException("FragmentManager has been destroyed");
        }
        if (!allowStateLoss && mStateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    private void execute(FragmentTransaction tx) {
        mExecuting = true;
        try {
            for (FragmentTransaction.Op op : tx.mOps) {
                Fragment f = op.fragment;
                switch (op.cmd) {
                    case FragmentTransaction.OP_ADD:
                        if (mAdded.contains(f)) {
                            throw new IllegalStateException("Fragment already added: " + f);
                        }
                        f.mFragmentManager = this;
                        f.mRemoving = false;
                        f.mAdded = true;
                        mAdded.add(f);
                        if (!mActive.contains(f)) {
                            mActive.add(f);
                        }
                        break;
                    case FragmentTransaction.OP_REMOVE:
                        mAdded.remove(f);
                        f.mAdded = false;
                        f.mRemoving = true;
                        break;
                    case FragmentTransaction.OP_DETACH:
                        if (!f.mDetached) {
                            f.mDetached = true;
                            mAdded.remove(f);
                            f.mAdded = false;
                        }
                        break;
                    case FragmentTransaction.OP_ATTACH:
                        if (f.mDetached) {
                            f.mDetached = false;
                            if (!mAdded.contains(f)) {
                                mAdded.add(f);
                                f.mAdded = true;
                            }
                        }
                        break;
                    case FragmentTransaction.OP_SHOW:
                    case FragmentTransaction.OP_HIDE:
                        boolean hide = op.cmd == FragmentTransaction.OP_HIDE;
                        if (f.mHidden != hide) {
                            f.mHidden = hide;
                            if (f.mView != null) {
                                f.mView.setVisibility(hide ? View.GONE : View.VISIBLE);
                            }
                            f.onHiddenChanged(hide);
                        }
                        break;
                    default:
                        break;
                }
                moveToState(f);
                if (f.mState == Fragment.INITIALIZING) {
                    mActive.remove(f);
                }
            }
        } finally {
            mExecuting = false;
        }
    }

    /** Called by the host activity on each of its lifecycle steps. */
    void dispatchState(int state) {
        mHostState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f);
        }
        if (state == Fragment.INITIALIZING) {
            mActive.clear();
            mAdded.clear();
        }
    }

    void saveAllState(Bundle outState) {
        executePendingTransactions();
        mStateSaved = true;
        for (Fragment f : mActive) {
            // Each fragment writes into a new Bundle that is dropped, so nothing is kept; AndroidX
            // collects these states into the activity's saved state.
            f.onSaveInstanceState(new Bundle());
        }
    }

    private void moveToState(Fragment f) {
        int target = mHostState;
        if (f.mRemoving) {
            target = Fragment.INITIALIZING;
        } else if (f.mDetached) {
            target = Math.min(target, Fragment.CREATED);
        }
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mHost;
                    f.mFragmentManager = this;
                    // Lifecycle callbacks are called directly, so a fragment that skips the super
                    // call goes unnoticed; AndroidX throws SuperNotCalledException then.
                    f.onAttach(mHost);
                    break;
                case Fragment.ATTACHED:
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    f.performCreateView();
                    break;
                case Fragment.VIEW_CREATED:
                    f.onStart();
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    break;
                default:
                    break;
            }
            f.mState++;
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.onDestroy();
                    break;
                case Fragment.ATTACHED:
                    f.onDetach();
                    f.mHost = null;
                    break;
                default:
                    break;
            }
            f.mState--;
        }
    }
}
