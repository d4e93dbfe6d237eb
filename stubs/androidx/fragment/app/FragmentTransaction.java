// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX fragment AAR, not served by a
// registry): records add/remove/attach/detach/show/hide and hands them to its FragmentManager on
// commit (posted to the main thread) or commitNow (at once).
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;
    static final int OP_SHOW = 5;
    static final int OP_DETACH = 6;
    static final int OP_ATTACH = 7;

    static final class Op {
        final int cmd;
        final Fragment fragment;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        if (fragment.mTag != null && tag != null && !tag.equals(fragment.mTag)) {
            throw new IllegalStateException("Can't change tag of fragment " + fragment);
        }
        if (tag != null) {
            fragment.mTag = tag;
        }
        // The container id is overwritten without checks here; AndroidX throws
        // IllegalStateException when the fragment already has a different container id, and
        // rejects View.NO_ID.
        fragment.mContainerId = containerViewId;
        mOps.add(new Op(OP_ADD, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(OP_SHOW, fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(OP_HIDE, fragment));
        return this;
    }

    public int commit() {
        markCommitted();
        mManager.enqueue(this, false);
        return -1;
    }

    public int commitAllowingStateLoss() {
        markCommitted();
        mManager.enqueue(this, true);
        return -1;
    }

    public void commitNow() {
        markCommitted();
        mManager.executeNow(this, false);
    }

    public void commitNowAllowingStateLoss() {
        markCommitted();
        mManager.executeNow(this, true);
    }

    private void markCommitted() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
    }
}
