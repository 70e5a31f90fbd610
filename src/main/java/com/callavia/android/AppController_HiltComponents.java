/*
 * Declares the shape of the dependency graph as nested abstract types for Dagger to implement: one
 * root component, four subcomponents each with a Builder, and four small modules that link a
 * parent to a child. A parent can create a child only because it installs that child's builder
 * module. That module's subcomponents attribute names the child, and its @Binds method exposes the
 * child's Builder as the matching Hilt builder interface. SingletonC installs the module for
 * ActivityRetainedC, ActivityRetainedC installs the ones for ActivityC and ViewModelC, and
 * ActivityC installs the one for FragmentC. Each scope annotation caches its scoped bindings for
 * the life of one instance of that component.
 */
package com.callavia.android;

import com.callavia.android.articledetail.ArticleDetailActivity_GeneratedInjector;
import com.callavia.android.articledetail.ArticleDetailViewModel_HiltModules;
import com.callavia.android.base.BaseActivity_GeneratedInjector;
import com.callavia.android.config.AppSetupViewModel_HiltModules;
import com.callavia.android.di.AppModule;
import com.callavia.android.di.ViewModelModule;
import com.callavia.android.electiondetail.ElectionDetailViewModel_HiltModules;
import com.callavia.android.feed.FeedViewModel_HiltModules;
import com.callavia.android.feed.fragments.HomeFragment_GeneratedInjector;
import com.callavia.android.feed.fragments.SectionFeedFragment_GeneratedInjector;
import com.callavia.android.mainactivity.MainViewModel_HiltModules;
import com.callavia.android.mainactivity.NotificationViewModel_HiltModules;
import com.callavia.android.mainactivity.fragment.DialogDebugMenuAppManVersion_GeneratedInjector;
import com.callavia.android.mainactivity.fragment.ManageAccountFragment_GeneratedInjector;
import com.callavia.android.mainactivity.fragment.NotificationsListFragment_GeneratedInjector;
import com.callavia.android.mainactivity.fragment.ProfileFragment_GeneratedInjector;
import com.callavia.android.onboarding.OnboardingActivity_GeneratedInjector;
import com.callavia.android.onboarding.OnboardingViewModel_HiltModules;
import com.callavia.android.onboarding.fragment.EmailLoginFragment_GeneratedInjector;
import com.callavia.android.onboarding.fragment.LoginFragment_GeneratedInjector;
import com.callavia.android.onboarding.fragment.SignupFragment_GeneratedInjector;
import com.callavia.android.onboarding.fragment.SubscribeFragment_GeneratedInjector;
import com.callavia.android.user.LoginActivity_GeneratedInjector;
import com.callavia.android.user.SubscribeActivity_GeneratedInjector;
import com.callavia.android.user.UpgradeSubscriptionFragment_GeneratedInjector;
import com.callavia.android.user.UserViewModel_HiltModules;
import com.callavia.android.user.WebLoginActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * The app's Hilt component tree, rooted at AppController: SingletonC > ActivityRetainedC >
 * ActivityC > FragmentC, with ViewModelC under ActivityRetainedC. Each component lists the modules
 * installed in it and the injectors and entry points it serves; no view or service is an entry
 * point, so their components are left out. DaggerAppController_HiltComponents_SingletonC
 * implements them.
 */
public final class AppController_HiltComponents {
  /**
   * The class is only a namespace for the nested component types, so it is never instantiated.
   */
  private AppController_HiltComponents() {
  }

  /**
   * Naming ActivityC here makes it a child of whichever component installs this module; only
   * ActivityRetainedC lists it, so every activity component hangs off a retained component.
   */
  @Module(subcomponents = ActivityC.class)
  @DisableInstallInCheck
  abstract interface ActivityCBuilderModule {
    /**
     * Hilt's activity component manager asks for an ActivityComponentBuilder, not
     * ActivityC.Builder; this binding bridges the two, and without it the parent could not hand
     * out activity components.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed only in SingletonC, which makes ActivityRetainedC the singleton component's one
   * direct child.
   */
  @Module(subcomponents = ActivityRetainedC.class)
  @DisableInstallInCheck
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Lets the retainedComponentBuilder entry point on SingletonC return the child builder under
     * Hilt's own builder interface.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component is created from, and can read bindings of,
   * one activity component.
   */
  @Module(subcomponents = FragmentC.class)
  @DisableInstallInCheck
  abstract interface FragmentCBuilderModule {
    /**
     * Exposes FragmentC.Builder under the interface that Hilt's fragment component manager
     * requests.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so ViewModel components are siblings of
   * activity components and cannot see activity-scoped bindings; a ViewModel therefore outlives
   * the activity it was first created for.
   */
  @Module(subcomponents = ViewModelC.class)
  @DisableInstallInCheck
  abstract interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC.Builder under the interface that Hilt's ViewModel factory builds against.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * The root: AppModule supplies the request queue and the main and user repositories, and
   * ApplicationContextModule supplies the Context, so that module must be handed to the builder.
   * AppModule.MyEntryPoint lets code outside injection pull the user repository straight from this
   * component.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements AppController_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      AppModule.MyEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * The KeyModules here provide the string keys that mark which ViewModels Hilt builds; their
   * matching BindsModules sit in ViewModelC. The two builder modules make this component the
   * parent of both activity and ViewModel components.
   */
  @Subcomponent(
      modules = {
          AppSetupViewModel_HiltModules.KeyModule.class,
          ArticleDetailViewModel_HiltModules.KeyModule.class,
          ElectionDetailViewModel_HiltModules.KeyModule.class,
          FeedViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          UserViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builds one retained component; the inherited setter for the SavedStateHandleHolder must be
    // called before build.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Lists six activity injectors plus the entry points Hilt uses to get the default ViewModel
   * factories and to start fragment components.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ArticleDetailActivity_GeneratedInjector,
      BaseActivity_GeneratedInjector,
      OnboardingActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      SubscribeActivity_GeneratedInjector,
      WebLoginActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Takes the Activity before build; the Activity is a required input.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AppSetupViewModel_HiltModules.BindsModule.class,
          ArticleDetailViewModel_HiltModules.BindsModule.class,
          ElectionDetailViewModel_HiltModules.BindsModule.class,
          FeedViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          UserViewModel_HiltModules.BindsModule.class,
          ViewModelModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Needs both a SavedStateHandle and a ViewModelLifecycle before build.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs no modules of its own, so each fragment gets only what its activity, retained and
   * singleton ancestors provide; it lists eleven fragment injectors.
   */
  @Subcomponent
  @FragmentScoped
  public abstract static class FragmentC implements HomeFragment_GeneratedInjector,
      SectionFeedFragment_GeneratedInjector,
      DialogDebugMenuAppManVersion_GeneratedInjector,
      ManageAccountFragment_GeneratedInjector,
      NotificationsListFragment_GeneratedInjector,
      ProfileFragment_GeneratedInjector,
      EmailLoginFragment_GeneratedInjector,
      LoginFragment_GeneratedInjector,
      SignupFragment_GeneratedInjector,
      SubscribeFragment_GeneratedInjector,
      UpgradeSubscriptionFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent {
    /**
     * Takes the Fragment before build.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }
}
