package com.ralretia.cc.bases;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralretia.cc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows one of its fragments at a time in R.id.container (a FrameLayout in each
 * subclass's layout). Subclasses put the fragments into mapFragments, keyed by tag.
 */
public class BaseChangeFragments extends BaseActivity {

    protected Map<String, BaseFragment> mapFragments = new HashMap<String, BaseFragment>();

    private BaseFragment currentFragment;

    public void switchFragmen(String tag) {
        switchFragmen(tag, null, false);
    }

    public void switchFragmen(String tag, Bundle bundle) {
        switchFragmen(tag, bundle, true);
    }

    /**
     * Hides the current fragment and adds or shows the chosen one. A fragment shown the first
     * time gets updateNet before its view is made (its initData reads what updateNet set); one
     * shown again gets it after, with its view in place.
     */
    private void switchFragmen(String tag, Bundle bundle, boolean withBundle) {
        BaseFragment fragment = mapFragments.get(tag);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        boolean added = fragment.isAdded();
        if (added) {
            transaction.show(fragment);
        } else {
            update(fragment, bundle, withBundle);
            transaction.add(R.id.container, fragment, tag);
        }
        transaction.commit();
        manager.executePendingTransactions();
        currentFragment = fragment;
        if (added) {
            update(fragment, bundle, withBundle);
        }
    }

    private void update(BaseFragment fragment, Bundle bundle, boolean withBundle) {
        if (withBundle) {
            fragment.updateNet(bundle);
        } else {
            fragment.updateNet();
        }
    }
}
