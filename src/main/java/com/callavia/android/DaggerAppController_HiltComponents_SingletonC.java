/*
 * Builds the component tree from the top down: Builder produces SingletonCImpl, whose
 * retainedComponentBuilder yields ActivityRetainedCImpl, which yields ActivityCImpl, which yields
 * FragmentCImpl. Each child keeps references to all its ancestors so it can read their providers
 * directly. ViewModelCImpl is made through a fresh ViewModelCBuilder that ActivityCImpl hands to
 * Hilt's factory. Every binding inside a component is served by one SwitchingProvider per
 * component that constructs by integer id. Each component's providers must be assigned in
 * initialize before any get, because SwitchingProvider reads the parent's provider fields only
 * when called.
 */
package com.callavia.android;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.android.volley.RequestQueue;
import com.callavia.android.articledetail.ArticleDetailActivity;
import com.callavia.android.articledetail.ArticleDetailRepository;
import com.callavia.android.articledetail.ArticleDetailViewModel;
import com.callavia.android.articledetail.ArticleDetailViewModel_HiltModules_KeyModule_ProvideFactory;
import com.callavia.android.base.BaseActivity;
import com.callavia.android.config.AppSetupViewModel;
import com.callavia.android.config.AppSetupViewModel_HiltModules;
import com.callavia.android.di.AppModule_ProvideMainRepositoryFactory;
import com.callavia.android.di.AppModule_ProvideRequestQueueFactory;
import com.callavia.android.di.AppModule_ProvideUserRepositoryFactory;
import com.callavia.android.di.ViewModelModule_ProvideArticleDetailRepositoryFactory;
import com.callavia.android.di.ViewModelModule_ProvideElectionDetailRepositoryFactory;
import com.callavia.android.di.ViewModelModule_ProvideNotificationRepositoryFactory;
import com.callavia.android.di.ViewModelModule_ProvideWeatherRepositoryFactory;
import com.callavia.android.electiondetail.ElectionDetailRepository;
import com.callavia.android.electiondetail.ElectionDetailViewModel;
import com.callavia.android.electiondetail.ElectionDetailViewModel_HiltModules;
import com.callavia.android.feed.FeedViewModel;
import com.callavia.android.feed.FeedViewModel_HiltModules;
import com.callavia.android.feed.fragments.HomeFragment;
import com.callavia.android.feed.fragments.SectionFeedFragment;
import com.callavia.android.mainactivity.MainViewModel;
import com.callavia.android.mainactivity.MainViewModel_HiltModules;
import com.callavia.android.mainactivity.NotificationViewModel;
import com.callavia.android.mainactivity.NotificationViewModel_HiltModules;
import com.callavia.android.mainactivity.fragment.DialogDebugMenuAppManVersion;
import com.callavia.android.mainactivity.fragment.DialogDebugMenuAppManVersion_MembersInjector;
import com.callavia.android.mainactivity.fragment.ManageAccountFragment;
import com.callavia.android.mainactivity.fragment.NotificationsListFragment;
import com.callavia.android.mainactivity.fragment.ProfileFragment;
import com.callavia.android.mainactivity.repository.MainRepository;
import com.callavia.android.mainactivity.repository.NotificationRepository;
import com.callavia.android.mainactivity.repository.WeatherRepository;
import com.callavia.android.onboarding.OnboardingActivity;
import com.callavia.android.onboarding.OnboardingViewModel;
import com.callavia.android.onboarding.OnboardingViewModel_HiltModules;
import com.callavia.android.onboarding.fragment.EmailLoginFragment;
import com.callavia.android.onboarding.fragment.LoginFragment;
import com.callavia.android.onboarding.fragment.SignupFragment;
import com.callavia.android.onboarding.fragment.SubscribeFragment;
import com.callavia.android.user.LoginActivity;
import com.callavia.android.user.SubscribeActivity;
import com.callavia.android.user.UpgradeSubscriptionFragment;
import com.callavia.android.user.UserRepository;
import com.callavia.android.user.UserViewModel;
import com.callavia.android.user.UserViewModel_HiltModules;
import com.callavia.android.user.WebLoginActivity;
import com.callavia.android.utilities.ContextUtil;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger's implementation of the component tree in AppController_HiltComponents. Singletons
 * (request queue, main and user repositories) are built once behind DoubleCheck; ViewModelModule's
 * repositories and ContextUtil are unscoped, so each ViewModel gets new ones. Hilt 2.51.1's
 * ViewModel factory takes maps keyed by class: LazyClassKeyMap serves the modules' string keys,
 * which are the ViewModels' class names, as such a map.
 */
public final class DaggerAppController_HiltComponents_SingletonC {
  /**
   * No instances: callers start from builder().
   */
  private DaggerAppController_HiltComponents_SingletonC() {
  }

  /**
   * Call order is builder(), then applicationContextModule(...), then build(); skipping the middle
   * step fails in build.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The only input to the root; it yields the Context used for the request queue and for every
     * ContextUtil.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null argument throws here, so a null module is never stored.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public AppController_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when the module was never set, rather than failing later on
      // first use of the Context.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Each build call creates a fresh SingletonCImpl with its own DoubleCheck providers, so
      // "singleton" means one per component instance, not one per process.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Holds the root so the new retained component can reach the singleton providers.
   */
  private static final class ActivityRetainedCBuilder implements AppController_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Required input: build refuses to proceed without it.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public AppController_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build gives a new retained component and so a new DoubleCheck around its lifecycle.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Carries the root and retained parents down into the new activity component.
   */
  private static final class ActivityCBuilder implements AppController_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Required by build; a null activity throws here.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AppController_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Makes a new ActivityCImpl for each build call.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Carries all three ancestors so fragment injection can reach singleton providers directly, as
   * injectDialogDebugMenuAppManVersion2 does.
   */
  private static final class FragmentCBuilder implements AppController_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Required by build; a null fragment throws here.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public AppController_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * ActivityCImpl makes one of these for every factory request; Hilt's factory fills in both
   * inputs before build.
   */
  private static final class ViewModelCBuilder implements AppController_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public AppController_HiltComponents.ViewModelC build() {
      // Checked in this order, so when both inputs are missing the error names SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // A new ViewModelCImpl per ViewModel creation, so ViewModel-scoped state never leaks between
      // ViewModels.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Most inject methods here have empty bodies, so injecting those fragments changes nothing; only
   * DialogDebugMenuAppManVersion receives a field.
   */
  private static final class FragmentCImpl extends AppController_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Empty: HomeFragment gets no members from this component.
     */
    @Override
    public void injectHomeFragment(HomeFragment homeFragment) {
    }

    @Override
    public void injectSectionFeedFragment(SectionFeedFragment sectionFeedFragment) {
    }

    @Override
    public void injectDialogDebugMenuAppManVersion(
        DialogDebugMenuAppManVersion dialogDebugMenuAppManVersion) {
      // Delegates to the private helper, which sets the repository field.
      injectDialogDebugMenuAppManVersion2(dialogDebugMenuAppManVersion);
    }

    @Override
    public void injectManageAccountFragment(ManageAccountFragment manageAccountFragment) {
    }

    @Override
    public void injectNotificationsListFragment(
        NotificationsListFragment notificationsListFragment) {
    }

    @Override
    public void injectProfileFragment(ProfileFragment profileFragment) {
    }

    @Override
    public void injectEmailLoginFragment(EmailLoginFragment emailLoginFragment) {
    }

    @Override
    public void injectLoginFragment(LoginFragment loginFragment) {
    }

    @Override
    public void injectSignupFragment(SignupFragment signupFragment) {
    }

    @Override
    public void injectSubscribeFragment(SubscribeFragment subscribeFragment) {
    }

    @Override
    public void injectUpgradeSubscriptionFragment(
        UpgradeSubscriptionFragment upgradeSubscriptionFragment) {
    }

    /**
     * Fragments reuse their activity's factory factory, so a fragment sees the same eight
     * ViewModel keys and gets a fresh ViewModelCBuilder on each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    private DialogDebugMenuAppManVersion injectDialogDebugMenuAppManVersion2(
        DialogDebugMenuAppManVersion instance) {
      // Reads the singleton DoubleCheck provider, so the dialog gets the same UserRepository
      // instance that MainViewModel, UserViewModel and provideUserRepository return from this
      // root.
      DialogDebugMenuAppManVersion_MembersInjector.injectRepository(instance, singletonCImpl.provideUserRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Serves activity injection and hands out both fragment builders and the ViewModel factory
   * factory.
   */
  private static final class ActivityCImpl extends AppController_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference so builders can pass this component through the same field name used for the
     * other ancestors.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectArticleDetailActivity(ArticleDetailActivity articleDetailActivity) {
    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
    }

    @Override
    public void injectOnboardingActivity(OnboardingActivity onboardingActivity) {
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
    }

    @Override
    public void injectSubscribeActivity(SubscribeActivity subscribeActivity) {
    }

    @Override
    public void injectWebLoginActivity(WebLoginActivity webLoginActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new key map and a new ViewModelCBuilder, so nothing ViewModel-related
      // is cached on the activity component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * The ViewModels Hilt makes; any other class goes to the default factory.
     */
    Map<Class<?>, Boolean> getViewModelKeys() {
      // Eight entries, presized with 8. Each KeyModule.provide() returns the ViewModel's class
      // name as a string, and LazyClassKeyMap matches a requested Class against those names. For
      // example, a FeedViewModel request finds its name here and goes to Hilt's factory.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(8).put(AppSetupViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(ArticleDetailViewModel_HiltModules_KeyModule_ProvideFactory.provide(), Boolean.TRUE).put(ElectionDetailViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(FeedViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(MainViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(NotificationViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(OnboardingViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).put(UserViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE).build());
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this component as the fragment's activity parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
  }

  /**
   * One instance per ViewModel creation, holding the eight ViewModel providers that
   * getHiltViewModelMap exposes.
   */
  private static final class ViewModelCImpl extends AppController_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference handed to the SwitchingProviders so they can call the repository helpers
     * below.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Not wrapped in DoubleCheck, so each get() constructs a new ViewModel; Hilt's factory calls
     * it once per ViewModel it creates.
     */
    private Provider<AppSetupViewModel> appSetupViewModelProvider;

    private Provider<ArticleDetailViewModel> articleDetailViewModelProvider;

    private Provider<ElectionDetailViewModel> electionDetailViewModelProvider;

    private Provider<FeedViewModel> feedViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<NotificationViewModel> notificationViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<UserViewModel> userViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // Providers must exist before getHiltViewModelMap reads them, so initialize runs inside the
      // constructor.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    private ContextUtil contextUtil() {
      // A new ContextUtil on every call, always wrapping the application Context rather than an
      // activity.
      return new ContextUtil(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    private NotificationRepository notificationRepository() {
      // Runs ViewModelModule's provider method again on each call; the RequestQueue it receives is
      // the singleton one, so every repository shares one queue.
      return ViewModelModule_ProvideNotificationRepositoryFactory.provideNotificationRepository(singletonCImpl.provideRequestQueueProvider.get());
    }

    private WeatherRepository weatherRepository() {
      // Same pattern: a fresh provider call over the shared RequestQueue.
      return ViewModelModule_ProvideWeatherRepositoryFactory.provideWeatherRepository(singletonCImpl.provideRequestQueueProvider.get());
    }

    private ArticleDetailRepository articleDetailRepository() {
      // Same pattern: ArticleDetailViewModel is the only consumer here.
      return ViewModelModule_ProvideArticleDetailRepositoryFactory.provideArticleDetailRepository(singletonCImpl.provideRequestQueueProvider.get());
    }

    private ElectionDetailRepository electionDetailRepository() {
      // Same pattern: ElectionDetailViewModel is the only consumer here.
      return ViewModelModule_ProvideElectionDetailRepositoryFactory.provideElectionDetailRepository(singletonCImpl.provideRequestQueueProvider.get());
    }

    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 7 must match the case labels in SwitchingProvider.get; a mismatch would build the
      // wrong ViewModel under a field's type and fail on cast or with an AssertionError.
      this.appSetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.articleDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.electionDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.feedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.notificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.userViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
    }

    /**
     * The raw casts widen each typed provider to Provider<ViewModel> for the map.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are the ViewModels' full class names as strings; a key that does not equal its
      // class's name never matches a request, and Hilt would not find that ViewModel's provider.
      return LazyClassKeyMap.<Provider<ViewModel>>of(MapBuilder.<String, Provider<ViewModel>>newMapBuilder(8).put("com.callavia.android.config.AppSetupViewModel", ((Provider) appSetupViewModelProvider)).put("com.callavia.android.articledetail.ArticleDetailViewModel", ((Provider) articleDetailViewModelProvider)).put("com.callavia.android.electiondetail.ElectionDetailViewModel", ((Provider) electionDetailViewModelProvider)).put("com.callavia.android.feed.FeedViewModel", ((Provider) feedViewModelProvider)).put("com.callavia.android.mainactivity.MainViewModel", ((Provider) mainViewModelProvider)).put("com.callavia.android.mainactivity.NotificationViewModel", ((Provider) notificationViewModelProvider)).put("com.callavia.android.onboarding.OnboardingViewModel", ((Provider) onboardingViewModelProvider)).put("com.callavia.android.user.UserViewModel", ((Provider) userViewModelProvider)).build());
    }

    /**
     * No ViewModel here uses assisted injection, so the assisted map is always empty.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One class serves all eight bindings by dispatching on id, instead of one provider class per
     * ViewModel.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // For example, id 3 builds FeedViewModel from the singleton MainRepository and a new
        // ContextUtil.
        switch (id) {
          case 0: // com.callavia.android.config.AppSetupViewModel
          // Mixes a singleton MainRepository with a per-call NotificationRepository.
          return (T) new AppSetupViewModel(singletonCImpl.provideMainRepositoryProvider.get(), viewModelCImpl.notificationRepository());

          case 1: // com.callavia.android.articledetail.ArticleDetailViewModel
          // Three helper calls, so this ViewModel gets its own ArticleDetailRepository,
          // ContextUtil and NotificationRepository.
          return (T) new ArticleDetailViewModel(viewModelCImpl.articleDetailRepository(), viewModelCImpl.contextUtil(), viewModelCImpl.notificationRepository());

          case 2: // com.callavia.android.electiondetail.ElectionDetailViewModel
          return (T) new ElectionDetailViewModel(viewModelCImpl.electionDetailRepository());

          case 3: // com.callavia.android.feed.FeedViewModel
          return (T) new FeedViewModel(singletonCImpl.provideMainRepositoryProvider.get(), viewModelCImpl.contextUtil());

          case 4: // com.callavia.android.mainactivity.MainViewModel
          // Only the user repository here is shared across ViewModels; the weather and
          // notification repositories are fresh provider calls.
          return (T) new MainViewModel(viewModelCImpl.weatherRepository(), viewModelCImpl.notificationRepository(), singletonCImpl.provideUserRepositoryProvider.get());

          case 5: // com.callavia.android.mainactivity.NotificationViewModel
          return (T) new NotificationViewModel(viewModelCImpl.notificationRepository());

          case 6: // com.callavia.android.onboarding.OnboardingViewModel
          return (T) new OnboardingViewModel(viewModelCImpl.contextUtil(), viewModelCImpl.notificationRepository());

          case 7: // com.callavia.android.user.UserViewModel
          return (T) new UserViewModel(singletonCImpl.provideUserRepositoryProvider.get(), viewModelCImpl.contextUtil());

          // An id outside 0 to 7 throws AssertionError carrying the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * One per retained scope; it parents both activity and ViewModel components.
   */
  private static final class ActivityRetainedCImpl extends AppController_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * Self-reference passed to child builders and to its SwitchingProvider.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle a single object per retained component, built on first
      // request.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new ActivityCBuilder per call, each tied to this retained component.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Repeated calls return the same cached lifecycle.
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // The only binding this component builds itself.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Only id 0 is valid here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * The root: its three DoubleCheck providers hold the only shared request queue and repositories
   * for the whole tree.
   */
  private static final class SingletonCImpl extends AppController_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    private Provider<RequestQueue> provideRequestQueueProvider;

    private Provider<UserRepository> provideUserRepositoryProvider;

    private Provider<MainRepository> provideMainRepositoryProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // The module field is set before initialize, because the request-queue provider reads it on
      // first get.
      initialize(applicationContextModuleParam);
    }

    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Built on first get and reused after that; the two repository providers below both read
      // this one, so one queue serves all network code reached through this graph.
      this.provideRequestQueueProvider = DoubleCheck.provider(new SwitchingProvider<RequestQueue>(singletonCImpl, 0));
      // Assigned after the queue provider, but either order works because the queue is read only
      // when get runs.
      this.provideUserRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 1));
      this.provideMainRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MainRepository>(singletonCImpl, 2));
    }

    @Override
    public void injectAppController(AppController appController) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // No module contributes to this flag set, so the library's default fragment-context behavior
      // stays in force.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new retained builder each call; Hilt's manager supplies the SavedStateHandleHolder
      // before build.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public UserRepository provideUserRepository() {
      // Entry point for code outside injection; it returns the same cached instance that injection
      // hands out.
      return provideUserRepositoryProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.android.volley.RequestQueue
          // The queue is built from the application Context taken from the module.
          return (T) AppModule_ProvideRequestQueueFactory.provideRequestQueue(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.callavia.android.user.UserRepository
          // Shares the one RequestQueue with MainRepository.
          return (T) AppModule_ProvideUserRepositoryFactory.provideUserRepository(singletonCImpl.provideRequestQueueProvider.get());

          case 2: // com.callavia.android.mainactivity.repository.MainRepository
          return (T) AppModule_ProvideMainRepositoryFactory.provideMainRepository(singletonCImpl.provideRequestQueueProvider.get());

          // Only ids 0, 1 and 2 are valid at the root.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
