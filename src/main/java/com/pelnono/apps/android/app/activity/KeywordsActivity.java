/*
 * Hosts a KeywordsFragment in the content container, injecting dependencies before the base
 * activity sets itself up.
 */
package com.pelnono.apps.android.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;

import screens.BaseActivity;

import fragments.KeywordsFragment;

import injection.Injector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

public class KeywordsActivity extends BaseActivity
        implements HasAndroidInjector {

    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public final AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only on a fresh start. After recreation savedInstanceState is
        // non-null and the FragmentManager restores the earlier fragment, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            KeywordsFragment keywordsFragment = new KeywordsFragment();
            FragmentTransaction fragmentTransaction
                    = fragmentManager.beginTransaction();
            // The tag lets the restored fragment be found again by name.
            fragmentTransaction.add(com.tippingcanoe.promodescuentos.R.id.content, keywordsFragment, "KeywordsFragment");
            fragmentTransaction.commit();
        }
    }
}
