package com.pelnono.apps.android.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import hosts.BaseFragmentActivity;

import fragments.KeywordsFragment;

import transaction.FragmentTransaction;

import injection.ActivityIntentUtils;

import injector.AndroidInjector;
import injector.HasAndroidInjector;

public class KeywordsActivity extends BaseFragmentActivity
        implements HasAndroidInjector {

    public AndroidInjector androidInjector;

    @Override
    public final AndroidInjector androidInjector() {
        return androidInjector;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection has to happen before super.onCreate, as in the other activities.
        ActivityIntentUtils.inject(this);
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = super.M.s();
        // The fragment is only added on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would leave two copies.
        if (savedInstanceState == null) {
            KeywordsFragment keywordsFragment = new KeywordsFragment();
            FragmentTransaction fragmentTransaction
                    = new FragmentTransaction(fragmentManager);
            // The tag lets the restored fragment be found later.
            fragmentTransaction.addOperation(com.tippingcanoe.promodescuentos.R.id.content, keywordsFragment, "KeywordsFragment", 1);
            fragmentTransaction.commitInternal(false);
        }
    }
}
