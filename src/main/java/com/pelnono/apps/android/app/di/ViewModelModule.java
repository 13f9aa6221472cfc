/*
 * Fills a map multibinding from view model class to view model. Dagger also offers the same map
 * with Provider values, which is what ViewModelFactory takes, so each view model is created only
 * when the factory asks for it. Screens that inject ViewModelProvider.Factory get that factory.
 */
package com.pelnono.apps.android.app.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import dagger.Binds;
import dagger.MapKey;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.Multibinds;

import an.ExplorationViewModel;
import maintabs.MainTabsViewModel;
import postdeal.GalleryViewModel;
import postdeal.ThreadViewModel;
import submission.ThreadSubmissionViewModel;
import submissioncheck.ThreadSubmissionCheckViewModel;
import suggestions.SearchSuggestionsViewModel;
import viewmodel.SubmissionFormViewModel;
import vm.MerchantViewModel;
import dispatch.DispatchViewModel;
import viewmodel.EventViewModel;
import discussions.DiscussionsViewModel;

/** The injected view models, each bound into the map with @IntoMap @ViewModelModule.Key(Type.class). */
@Module
public abstract class ViewModelModule {

    /**
     * The map key annotation: its value is the class used as the entry's key.
     */
    @MapKey
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Key {
        Class<? extends ViewModel> value();
    }

    /**
     * Declares the map so that it exists even with no entries.
     */
    @Multibinds
    abstract Map<Class<? extends ViewModel>, ViewModel> viewModels();

    /**
     * Injecting ViewModelProvider.Factory, as PostDealThreadFragment does, gives ViewModelFactory.
     */
    @Binds
    abstract ViewModelProvider.Factory factory(ViewModelFactory factory);

    /**
     * Each key must be the class a screen asks for, since the factory looks it up exactly; a key
     * that differs leaves that class unfound.
     */
    @Binds
    @IntoMap
    @Key(ExplorationViewModel.class)
    abstract ViewModel explorationViewModel(ExplorationViewModel viewModel);

    @Binds
    @IntoMap
    @Key(ThreadSubmissionCheckViewModel.class)
    abstract ViewModel threadSubmissionCheckViewModel(ThreadSubmissionCheckViewModel viewModel);

    @Binds
    @IntoMap
    @Key(MainTabsViewModel.class)
    abstract ViewModel mainTabsViewModel(MainTabsViewModel viewModel);

    @Binds
    @IntoMap
    @Key(ThreadSubmissionViewModel.class)
    abstract ViewModel threadSubmissionViewModel(ThreadSubmissionViewModel viewModel);

    /**
     * PostDealThreadFragment takes ThreadViewModel and GalleryViewModel from these entries, at the
     * scope of its activity.
     */
    @Binds
    @IntoMap
    @Key(ThreadViewModel.class)
    abstract ViewModel threadViewModel(ThreadViewModel viewModel);

    @Binds
    @IntoMap
    @Key(GalleryViewModel.class)
    abstract ViewModel galleryViewModel(GalleryViewModel viewModel);

    @Binds
    @IntoMap
    @Key(SubmissionFormViewModel.class)
    abstract ViewModel submissionFormViewModel(SubmissionFormViewModel viewModel);

    @Binds
    @IntoMap
    @Key(MerchantViewModel.class)
    abstract ViewModel merchantViewModel(MerchantViewModel viewModel);

    @Binds
    @IntoMap
    @Key(DispatchViewModel.class)
    abstract ViewModel dispatchViewModel(DispatchViewModel viewModel);

    @Binds
    @IntoMap
    @Key(viewmodel.UserProfileViewModel.class)
    abstract ViewModel userProfileViewModel(viewmodel.UserProfileViewModel viewModel);

    @Binds
    @IntoMap
    @Key(an.ProfileViewModel.class)
    abstract ViewModel profileViewModel(an.ProfileViewModel viewModel);

    @Binds
    @IntoMap
    @Key(SearchSuggestionsViewModel.class)
    abstract ViewModel searchSuggestionsViewModel(SearchSuggestionsViewModel viewModel);

    @Binds
    @IntoMap
    @Key(EventViewModel.class)
    abstract ViewModel eventViewModel(EventViewModel viewModel);

    @Binds
    @IntoMap
    @Key(DiscussionsViewModel.class)
    abstract ViewModel discussionsViewModel(DiscussionsViewModel viewModel);
}
