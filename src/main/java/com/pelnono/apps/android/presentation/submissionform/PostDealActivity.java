/*
 * Hosts the multi-step deal or voucher submission form in a single fragment container. onCreate
 * requires a thread type in the launching intent, and on a fresh launch it also requires a
 * navigation source. It then takes a form id from the session repository, passes the type, form
 * id, source and optional shared link to a new SubmissionFormFragment, and resets the gallery view
 * model. On recreation the form id and source come back from the state written by
 * onSaveInstanceState. Both view models are built lazily from the injected factory, so injection
 * must run before either is first read.
 */
package com.pelnono.apps.android.presentation.submissionform;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.pelnono.presentation.submissionform.SubmissionFormNavigationSource;
import com.pelnono.presentation.thread.ThreadType;

import common.SessionRepository;

import form.SubmissionFormFragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import injection.Injector;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;

import postdeal.GalleryViewModel;

import steps.SubmissionStep;

import viewmodel.SubmissionFormViewModel;

public final class PostDealActivity extends BaseActivity implements HasAndroidInjector {
   public static final int DEFAULT_INDEX = 0;
   @Inject public DispatchingAndroidInjector<Object> androidInjector;
   @Inject public ViewModelProvider.Factory viewModelFactory;
   /**
    * Set in onCreate on both the fresh and the restored path; onSaveInstanceState throws if it is
    * still null.
    */
   public String formId;
   public SubmissionFormNavigationSource navigationSource;
   public final ViewModelLazy<SubmissionFormViewModel> formViewModelLazy;
   public final ViewModelLazy<GalleryViewModel> galleryViewModelLazy;

   public PostDealActivity() {
      super(com.tippingcanoe.promodescuentos.R.layout.activity_post_deal);
      // The factory lambda reads the injected field only when getValue is first called, so
      // building the lazy holders here, before injection, works only as long as no value is
      // requested until after onCreate's inject call.
      this.formViewModelLazy = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(SubmissionFormViewModel.class), this::getViewModelStore, () -> viewModelFactory, this::getDefaultViewModelCreationExtras);
      this.galleryViewModelLazy = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(GalleryViewModel.class), this::getViewModelStore, () -> viewModelFactory, this::getDefaultViewModelCreationExtras);
   }

   @Override
   public final AndroidInjector<Object> androidInjector() {
      AndroidInjector<Object> injector = this.androidInjector;
      if (injector != null) {
         return injector;
      } else {
         // Reports the unset field by name; the following throw only ends the branch, because the
         // call above already throws.
         Intrinsics.throwUninitializedPropertyAccessException("androidInjector");
         throw null;
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // Runs before super.onCreate so the injected fields are set before restored fragments can be
      // recreated.
      Injector.inject(this);
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      ThreadType threadType;
      if (extras != null) {
         threadType = extras.getParcelable("com.tippingcanoe.promodescuentos.extra:thread_type");
      } else {
         threadType = null;
      }

      // Without a thread type neither the form nor the title can be chosen, so the else branch
      // throws IllegalStateException.
      if (threadType != null) {
         BaseBundle currentExtras = this.getIntent().getExtras();
         // The shared link is optional, and null is passed to the fragment when it is absent.
         String sharedLink = currentExtras != null ? currentExtras.getString("com.tippingcanoe.promodescuentos.extra:shared_link") : null;

         // Only a fresh launch adds the fragment; on recreation the fragment manager restores the
         // existing one, and adding it again would stack a second form.
         if (savedInstanceState == null) {
            this.formId = SessionRepository.getFormId();
            Bundle intentExtras = this.getIntent().getExtras();
            SubmissionFormNavigationSource source;
            // The source is required on a fresh launch, so both a missing extras bundle and a
            // missing source throw.
            if (intentExtras == null || (source = intentExtras.getParcelable("com.tippingcanoe.promodescuentos.extra:navigation_source")) == null) {
               throw new IllegalStateException("no navigation source found in intent");
            }

            this.navigationSource = source;
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new SubmissionFormFragment();
            fragment.setArguments(BundleKt.bundleOf(new Pair<>("arg:thread_type", threadType), new Pair<>("arg:form_id", this.formId), new Pair<>("arg_navigation_source", this.navigationSource), new Pair<>("arg:shared_link", sharedLink)));
            transaction.add(com.tippingcanoe.promodescuentos.R.id.content, fragment);
            transaction.commit();
            this.galleryViewModelLazy.getValue().reset();
         } else {
            // Falls back to a new session form id when the saved state has none, and to NONE when
            // no source was saved.
            this.formId = savedInstanceState.getString("state:form_id", SessionRepository.getFormId());
            SubmissionFormNavigationSource source = savedInstanceState.getParcelable("state:navigation_source");
            this.navigationSource = source == null ? SubmissionFormNavigationSource.NONE : source;
         }

         ActionBar titleBar = this.getSupportActionBar();
         if (titleBar != null) {
            int titleRes;
            // Any thread type other than DEAL gets the voucher title.
            if (threadType == ThreadType.DEAL) {
               titleRes = com.tippingcanoe.promodescuentos.R.string.multi_step_form_header_deal_title;
            } else {
               titleRes = com.tippingcanoe.promodescuentos.R.string.multi_step_form_header_voucher_title;
            }

            titleBar.setTitle(this.getString(titleRes));
         }

         return;
      } else {
         throw new IllegalStateException("no thread type found in intent");
      }
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A new intent delivered to the running activity returns the form to its essentials step.
      this.formViewModelLazy.getValue().showStep(SubmissionStep.ESSENTIALS_STEP);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      if (item.getItemId() == android.R.id.home) {
         // While the form is busy the up button is consumed and does nothing; otherwise the
         // activity asks the view model to exit.
         if (!this.formViewModelLazy.getValue().state.getValue().busy) {
            this.formViewModelLazy.getValue().requestExit(true);
         }

         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      String formId = this.formId;
      // onCreate sets both values on either path; if either is missing this throws instead of
      // saving partial state.
      if (formId != null) {
         outState.putString("state:form_id", formId);
         SubmissionFormNavigationSource source = this.navigationSource;
         if (source != null) {
            outState.putParcelable("state:navigation_source", source);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("navigationSource");
            throw null;
         }

      } else {
         Intrinsics.throwUninitializedPropertyAccessException("formId");
         throw null;
      }
   }
}
