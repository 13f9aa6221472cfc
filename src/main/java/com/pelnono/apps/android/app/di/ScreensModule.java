package com.pelnono.apps.android.app.di;

import com.pelnono.apps.android.app.activity.MerchantActivity;
import com.pelnono.apps.android.presentation.MainActivity;
import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment;
import com.pelnono.presentation.home.MainViewPagerFragment;
import com.pelnono.presentation.thread.ThreadListActivity;
import com.pelnono.presentation.thread.ThreadListFragment;
import com.pelnono.presentation.threadsubmission.ThreadSubmissionCheckActivity;

import cn.DelegateAdapter;
import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import en.ListItem;
import submissioncheck.ThreadSubmissionCheckFragment;

/** The screens that dagger-android injects, and what they share. */
@Module
public abstract class ScreensModule {

    @ContributesAndroidInjector
    abstract ThreadListActivity threadListActivity();

    @ContributesAndroidInjector
    abstract ThreadListFragment threadListFragment();

    @ContributesAndroidInjector
    abstract ThreadSubmissionCheckActivity threadSubmissionCheckActivity();

    @ContributesAndroidInjector
    abstract ThreadSubmissionCheckFragment threadSubmissionCheckFragment();

    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract MainViewPagerFragment mainViewPagerFragment();

    @ContributesAndroidInjector
    abstract MerchantActivity merchantActivity();

    @ContributesAndroidInjector
    abstract ExplorationThreadListViewPagerFragment explorationThreadListViewPagerFragment();

    @Binds
    abstract DelegateAdapter.Factory<ListItem> delegateAdapterFactory(DelegateAdapter.DefaultFactory factory);
}
