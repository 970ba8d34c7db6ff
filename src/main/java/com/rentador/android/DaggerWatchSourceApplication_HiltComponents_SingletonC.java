/*
 * Assembles the app's Hilt dependency graph as a tree of components: one application-wide root,
 * and below it retained-activity, activity, service, fragment, view, view-with-fragment and view
 * model components, each holding references to its ancestors. Application-wide objects are created
 * lazily on first request and then reused, because each root provider is wrapped in DoubleCheck.
 * These include the HTTP client, Retrofit, ApiService, token and session objects, the notification
 * endpoint manager and the repositories. View models are built anew on each request from those
 * shared objects. Everything starts from builder().applicationContextModule(...).build(), and each
 * child comes from a builder handed out by its parent.
 */
package com.rentador.android;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.network.RefreshApiService;
import com.rentador.android.data.network.ServiceAvailabilityInterceptor;
import com.rentador.android.data.network.ServiceAvailabilityMonitor;
import com.rentador.android.data.network.TokenRefresher;
import com.rentador.android.data.repository.AuthRepository;
import com.rentador.android.data.repository.RecentSearchRepository;
import com.rentador.android.data.repository.TokenManager;
import com.rentador.android.data.repository.UiPreferencesRepository;
import com.rentador.android.di.NetworkModule_ProvideApiServiceFactory;
import com.rentador.android.di.NetworkModule_ProvideOkHttpClientFactory;
import com.rentador.android.di.NetworkModule_ProvideRefreshApiServiceFactory;
import com.rentador.android.di.NetworkModule_ProvideRetrofitFactory;
import com.rentador.android.di.NetworkModule_ProvideServiceAvailabilityInterceptorFactory;
import com.rentador.android.di.NetworkModule_ProvideServiceAvailabilityMonitorFactory;
import com.rentador.android.notifications.AppFirebaseMessagingService;
import com.rentador.android.notifications.AppFirebaseMessagingService_MembersInjector;
import com.rentador.android.notifications.NotificationEndpointManager;
import com.rentador.android.session.SessionManager;
import com.rentador.android.ui.MainActivity;
import com.rentador.android.ui.MainActivity_MembersInjector;
import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel;
import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AccountDeletionViewModel;
import com.rentador.android.ui.viewmodels.AccountDeletionViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel;
import com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel;
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel;
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel;
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel;
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminLogsViewModel;
import com.rentador.android.ui.viewmodels.AdminLogsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel;
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminReferralViewModel;
import com.rentador.android.ui.viewmodels.AdminReferralViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminStatsViewModel;
import com.rentador.android.ui.viewmodels.AdminStatsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminSystemViewModel;
import com.rentador.android.ui.viewmodels.AdminSystemViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminUsersViewModel;
import com.rentador.android.ui.viewmodels.AdminUsersViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AppUpdateViewModel;
import com.rentador.android.ui.viewmodels.AppUpdateViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AuthViewModel;
import com.rentador.android.ui.viewmodels.AuthViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel;
import com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DashboardViewModel;
import com.rentador.android.ui.viewmodels.DashboardViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerProfileViewModel;
import com.rentador.android.ui.viewmodels.DealerProfileViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel;
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerReportViewModel;
import com.rentador.android.ui.viewmodels.DealerReportViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel;
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel;
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.OffersViewModel;
import com.rentador.android.ui.viewmodels.OffersViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel;
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.SearchViewModel;
import com.rentador.android.ui.viewmodels.SearchViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.UiSettingsViewModel;
import com.rentador.android.ui.viewmodels.UiSettingsViewModel_HiltModules;
import com.rentador.android.updates.AndroidReleaseUpdateRepository;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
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
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Serves only as the static entry point: the private constructor blocks instantiation, and all
 * real work happens in the private nested classes that builder() leads to.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerWatchSourceApplication_HiltComponents_SingletonC {
  private DaggerWatchSourceApplication_HiltComponents_SingletonC() {
  }

  // Returns a new Builder on every call, so each builder, and each build() on it, yields a
  // separate root with its own set of singletons; nothing is shared between two roots except the
  // module object passed in.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the single required input of the root component, the ApplicationContextModule, and
  // refuses to build without it.
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it before anything
     * else.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException at once on a null module, so the failure shows
      // here rather than on the first request for a context-dependent object; calling the setter
      // twice keeps the last module.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public WatchSourceApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when the setter was never called, so a root without a Context
      // source cannot exist.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // A second build() on the same Builder makes a second, independent SingletonCImpl over the
      // same module, with its own TokenManager, OkHttpClient and so on.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Root component: owns one memoizing provider per application-wide type. Every child component
  // keeps a reference to this instance and reads these provider fields directly, so all children
  // across activities, services and view models see the same singletons.
  private static final class SingletonCImpl extends WatchSourceApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context; every case below that needs a Context passes this module
     * to ApplicationContextModule_ProvideContextFactory.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to each SwitchingProvider so that, inside get(), a provider can reach
     * the sibling provider fields of this same root.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * These provider fields are assigned once, in initialize(), and are not final because Java
     * allows final fields to be set only in the constructor body or initializer, not in a helper
     * method.
     */
    private Provider<TokenManager> tokenManagerProvider;

    private Provider<SessionManager> sessionManagerProvider;

    /**
     * Feeds the interceptor and is also injected into MainActivity, so the activity observes the
     * very monitor instance the interceptor was built with.
     */
    private Provider<ServiceAvailabilityMonitor> provideServiceAvailabilityMonitorProvider;

    /**
     * One memoized interceptor goes to both the OkHttpClient case and the RefreshApiService case,
     * so both HTTP paths share one instance and, with it, one monitor.
     */
    private Provider<ServiceAvailabilityInterceptor> provideServiceAvailabilityInterceptorProvider;

    private Provider<RefreshApiService> provideRefreshApiServiceProvider;

    private Provider<TokenRefresher> tokenRefresherProvider;

    /**
     * Shared by okHttpClient() and by the Retrofit case, so the client returned to outside callers
     * is the same one behind ApiService.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    /**
     * Taken by NotificationEndpointManager, AuthRepository and all but three view models (the
     * exceptions are AppUpdate, Auth and UiSettings), so they all talk through one Retrofit-backed
     * service.
     */
    private Provider<ApiService> provideApiServiceProvider;

    /**
     * Reached from three places, application injection, messaging-service injection and
     * AuthRepository, and all three get this one memoized instance.
     */
    private Provider<NotificationEndpointManager> notificationEndpointManagerProvider;

    /**
     * Shared by AuthRepository, OffersViewModel and SearchViewModel, so all three work against the
     * same repository object.
     */
    private Provider<RecentSearchRepository> recentSearchRepositoryProvider;

    /**
     * Passed to most view models; building it pulls in ApiService, TokenManager,
     * NotificationEndpointManager, TokenRefresher and RecentSearchRepository if they do not yet
     * exist.
     */
    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<AndroidReleaseUpdateRepository> androidReleaseUpdateRepositoryProvider;

    private Provider<UiPreferencesRepository> uiPreferencesRepositoryProvider;

    /**
     * Stores the module before initialize() runs, because the Context cases read this field; no
     * provider is invoked here, so constructing the root creates no app objects.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Only wires providers; nothing is built until some get() call. The assignment order need not
     * follow the dependency graph, because a SwitchingProvider reads sibling fields only inside
     * get(), and no get() can run before the constructor has set them all. Each id must name the
     * switch case that returns the field's declared type. A wrong id makes the unchecked cast in
     * get() hand back another type, and the error surfaces only as a ClassCastException at the
     * caller.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider caches the first result with double-checked locking, so TokenManager
      // is built at most once per root even under concurrent first access.
      this.tokenManagerProvider = DoubleCheck.provider(new SwitchingProvider<TokenManager>(singletonCImpl, 1));
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 2));
      this.provideServiceAvailabilityMonitorProvider = DoubleCheck.provider(new SwitchingProvider<ServiceAvailabilityMonitor>(singletonCImpl, 6));
      this.provideServiceAvailabilityInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ServiceAvailabilityInterceptor>(singletonCImpl, 5));
      this.provideRefreshApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<RefreshApiService>(singletonCImpl, 4));
      this.tokenRefresherProvider = DoubleCheck.provider(new SwitchingProvider<TokenRefresher>(singletonCImpl, 3));
      // Worked trace: the first okHttpClient() call runs case 0, which asks for TokenManager (case
      // 1) and SessionManager (case 2). It then asks for TokenRefresher (case 3), which pulls
      // RefreshApiService (case 4), which pulls the interceptor (case 5), which pulls the monitor
      // (case 6). Case 0 then asks for the interceptor again, and DoubleCheck returns the instance
      // made during the TokenRefresher step.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 0));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 8));
      // The first apiService() call runs case 7, which needs Retrofit (case 8), which needs the
      // whole OkHttpClient chain above plus TokenManager; later calls return the cached service.
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 7));
      this.notificationEndpointManagerProvider = DoubleCheck.provider(new SwitchingProvider<NotificationEndpointManager>(singletonCImpl, 9));
      this.recentSearchRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RecentSearchRepository>(singletonCImpl, 11));
      // Case 10 needs five singletons; on a cold root its first get() builds nearly everything
      // wired above except the release-update and UI-preference repositories.
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 10));
      this.androidReleaseUpdateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AndroidReleaseUpdateRepository>(singletonCImpl, 12));
      this.uiPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UiPreferencesRepository>(singletonCImpl, 13));
    }

    @Override
    public void injectWatchSourceApplication(WatchSourceApplication watchSourceApplication) {
      injectWatchSourceApplication2(watchSourceApplication);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public OkHttpClient okHttpClient() {
      return provideOkHttpClientProvider.get();
    }

    @Override
    public ApiService apiService() {
      return provideApiServiceProvider.get();
    }

    @Override
    public TokenManager tokenManager() {
      return tokenManagerProvider.get();
    }

    /**
     * Returns the instance it was given, after setting its single injected field.
     */
    private WatchSourceApplication injectWatchSourceApplication2(WatchSourceApplication instance) {
      // Supplying NotificationEndpointManager here forces ApiService, then Retrofit, then
      // OkHttpClient with its token, session, refresher and availability objects, so injecting the
      // application builds most of the network stack up front.
      WatchSourceApplication_MembersInjector.injectNotificationEndpointManager(instance, notificationEndpointManagerProvider.get());
      return instance;
    }

    /**
     * One class serves all fourteen root types, with id selecting the case in get(). It caches
     * nothing itself; caching comes from the DoubleCheck wrapper, so calling get() on an unwrapped
     * SwitchingProvider would build a new object each time.
     */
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
        // Cases obtain dependencies only through the root's wrapped provider fields, never by
        // constructing them inline, which is what makes shared dependencies resolve to one
        // instance.
        switch (id) {
          case 0: // okhttp3.OkHttpClient 
          // Four dependencies, resolved left to right; see the trace in initialize() for the order
          // in which they are first created.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.tokenManagerProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.tokenRefresherProvider.get(), singletonCImpl.provideServiceAvailabilityInterceptorProvider.get());

          case 1: // com.rentador.android.data.repository.TokenManager 
          // Needs only the application Context, so it can be built without touching any network
          // object.
          return (T) new TokenManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.rentador.android.session.SessionManager 
          // Has no dependencies; the instance created here is the one AuthViewModel also receives.
          return (T) new SessionManager();

          case 3: // com.rentador.android.data.network.TokenRefresher 
          // Depends on RefreshApiService and TokenManager, not on ApiService, so refreshing never
          // needs the client that itself contains this refresher.
          return (T) new TokenRefresher(singletonCImpl.provideRefreshApiServiceProvider.get(), singletonCImpl.tokenManagerProvider.get());

          case 4: // com.rentador.android.data.network.RefreshApiService 
          // Built from the interceptor alone rather than from the OkHttpClient; if it took the
          // client, case 0 would need case 3, which would need case 4, which would need case 0
          // again, and the first get() would recurse.
          return (T) NetworkModule_ProvideRefreshApiServiceFactory.provideRefreshApiService(singletonCImpl.provideServiceAvailabilityInterceptorProvider.get());

          case 5: // com.rentador.android.data.network.ServiceAvailabilityInterceptor 
          // Combines the memoized monitor with the application Context.
          return (T) NetworkModule_ProvideServiceAvailabilityInterceptorFactory.provideServiceAvailabilityInterceptor(singletonCImpl.provideServiceAvailabilityMonitorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // com.rentador.android.data.network.ServiceAvailabilityMonitor 
          // Takes no inputs, so it is the leaf of the network chain.
          return (T) NetworkModule_ProvideServiceAvailabilityMonitorFactory.provideServiceAvailabilityMonitor();

          case 7: // com.rentador.android.data.network.ApiService 
          // Builds the service from the memoized Retrofit, so at most one Retrofit instance is
          // ever created per root.
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideRetrofitProvider.get());

          case 8: // retrofit2.Retrofit 
          // Takes both the shared client and TokenManager; the client comes from the cached
          // provider, so Retrofit never creates a second client chain.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.tokenManagerProvider.get());

          case 9: // com.rentador.android.notifications.NotificationEndpointManager 
          // Needs Context, ApiService and TokenManager; when first reached through application
          // injection, this case is what builds the network stack.
          return (T) new NotificationEndpointManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenManagerProvider.get());

          case 10: // com.rentador.android.data.repository.AuthRepository 
          // Arguments are resolved in order: ApiService, then TokenManager,
          // NotificationEndpointManager, TokenRefresher and RecentSearchRepository, each from its
          // memoized provider.
          return (T) new AuthRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenManagerProvider.get(), singletonCImpl.notificationEndpointManagerProvider.get(), singletonCImpl.tokenRefresherProvider.get(), singletonCImpl.recentSearchRepositoryProvider.get());

          case 11: // com.rentador.android.data.repository.RecentSearchRepository 
          // Like the other Context-only cases, it can be created without any network object
          // existing.
          return (T) new RecentSearchRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.rentador.android.updates.AndroidReleaseUpdateRepository 
          // Depends only on Context, so asking for AppUpdateViewModel never triggers the HTTP
          // client chain.
          return (T) new AndroidReleaseUpdateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.rentador.android.data.repository.UiPreferencesRepository 
          // Depends only on Context; UiSettingsViewModel reaches nothing else through it.
          return (T) new UiPreferencesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Unreachable for the ids set in initialize(); an id without a case fails at once with
          // an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Builds the component that sits between the root and activity and view model components; a
  // SavedStateHandleHolder is required before build().
  private static final class ActivityRetainedCBuilder implements WatchSourceApplication_HiltComponents.ActivityRetainedC.Builder {
    /**
     * Parent root, passed on unchanged to the retained component.
     */
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null immediately with NullPointerException; a second call replaces the earlier
      // holder.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException if the holder was never supplied.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build() makes a new retained component with its own lifecycle provider.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Retained-activity component; it owns only the retained lifecycle object and hands out builders
  // for activity components.
  private static final class ActivityRetainedCImpl extends WatchSourceApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so all callers on one retained component get the same lifecycle
     * object, while separate retained components each get their own.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // Only wires the provider; no lifecycle object is created until
      // getActivityRetainedLifecycle() is called.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is numbered within this component's own SwitchingProvider, unrelated to the root's id
      // 0.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // New builder per call; every activity component built from it shares this component's
      // lifecycle object and the root's singletons.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // First call creates the lifecycle object through case 0; later calls return the cached one.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Separate from the root's SwitchingProvider; it has one case, so any id other than 0 fails
     * with AssertionError.
     */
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
          // Takes no component state, so the object depends on nothing in the graph; identity per
          // component comes only from the DoubleCheck wrapper.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Builds a service component for one Service instance; the service must be supplied before
  // build().
  private static final class ServiceCBuilder implements WatchSourceApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Null fails here with NullPointerException instead of inside the service component.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if service(...) was never called.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Service component: it declares no bindings of its own and serves only to inject the messaging
  // service from root singletons.
  private static final class ServiceCImpl extends WatchSourceApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectAppFirebaseMessagingService(
        AppFirebaseMessagingService appFirebaseMessagingService) {
      // Entry point called with the messaging service; the private helper does the field
      // injection.
      injectAppFirebaseMessagingService2(appFirebaseMessagingService);
    }

    private AppFirebaseMessagingService injectAppFirebaseMessagingService2(
        AppFirebaseMessagingService instance) {
      // Reads the root's memoized provider, so the service gets the same
      // NotificationEndpointManager the application holds; whichever of the two is injected first
      // pays for building the network chain.
      AppFirebaseMessagingService_MembersInjector.injectNotificationEndpointManager(instance, singletonCImpl.notificationEndpointManagerProvider.get());
      return instance;
    }
  }

  // Builds a per-activity component tied to one retained component; the activity must be supplied
  // before build().
  private static final class ActivityCBuilder implements WatchSourceApplication_HiltComponents.ActivityC.Builder {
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
      // Null is rejected at once; a repeated call keeps the last activity.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity(...) was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // The new activity component shares the retained component given to this builder, and
      // through it the root.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Per-activity component: injects MainActivity and supplies the view model factory pieces used
  // by the activity and, through delegation, its fragments.
  private static final class ActivityCImpl extends WatchSourceApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference passed to fragment and view builders so they can reach this activity
     * component.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Entry point called with the activity; the helper below sets its injected field.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the key set from getViewModelKeys() with a new ViewModelCBuilder on every call; the
      // builder is what the factory uses to create view model components under this activity's
      // retained component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists the same 26 classes, in the same order, as the provider map in ViewModelCImpl. The
      // factory uses this key set to decide which view models it builds itself. A class added to
      // one map must be added to the other, with the same name string.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(26).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel, AccountDeletionAdminViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AccountDeletionViewModel, AccountDeletionViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel, AdminAnalyticsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel, AdminAnnouncementsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel, AdminBillingPlansViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel, AdminDealerAccessLeadsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel, AdminDealerReportsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminLogsViewModel, AdminLogsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminMismatchesViewModel, AdminMismatchesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminReferralViewModel, AdminReferralViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminStatsViewModel, AdminStatsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminSystemViewModel, AdminSystemViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminUsersViewModel, AdminUsersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AppUpdateViewModel, AppUpdateViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AuthViewModel, AuthViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DashboardViewModel, DashboardViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerProfileViewModel, DealerProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel, DealerRegistrationsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerReportViewModel, DealerReportViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_MobileErrorsViewModel, MobileErrorsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_OffersViewModel, OffersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_SearchViewModel, SearchViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_UiSettingsViewModel, UiSettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel, BusinessAnalyticsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel, ModeratorWorkspaceViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel, ReferenceAlertsViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment component built from this builder holds this activity component, which it
      // later uses for view model factories.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Each view component built from this builder keeps references to this activity component
      // and its ancestors.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Returns the same instance after setting its one injected field.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      // Uses the root's memoized monitor, the same instance inside the HTTP interceptor chain, so
      // the activity and the network layer share one monitor.
      MainActivity_MembersInjector.injectServiceAvailabilityMonitor(instance, singletonCImpl.provideServiceAvailabilityMonitorProvider.get());
      return instance;
    }

    // Class-name keys for the lazy map; the typed fields keep the view model classes referenced.
    private static final class LazyClassKeyProvider {
      /**
       * These strings and the ones in ViewModelCImpl's LazyClassKeyProvider are separate copies;
       * the key set built here and the provider map built there line up only while both copies
       * stay identical.
       */
      static String com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel = "com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel";

      static String com_rentador_android_ui_viewmodels_AccountDeletionViewModel = "com.rentador.android.ui.viewmodels.AccountDeletionViewModel";

      static String com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel = "com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel = "com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel = "com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel";

      static String com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel = "com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel = "com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminLogsViewModel = "com.rentador.android.ui.viewmodels.AdminLogsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminMismatchesViewModel = "com.rentador.android.ui.viewmodels.AdminMismatchesViewModel";

      static String com_rentador_android_ui_viewmodels_AdminReferralViewModel = "com.rentador.android.ui.viewmodels.AdminReferralViewModel";

      static String com_rentador_android_ui_viewmodels_AdminStatsViewModel = "com.rentador.android.ui.viewmodels.AdminStatsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminSystemViewModel = "com.rentador.android.ui.viewmodels.AdminSystemViewModel";

      static String com_rentador_android_ui_viewmodels_AdminUsersViewModel = "com.rentador.android.ui.viewmodels.AdminUsersViewModel";

      static String com_rentador_android_ui_viewmodels_AppUpdateViewModel = "com.rentador.android.ui.viewmodels.AppUpdateViewModel";

      static String com_rentador_android_ui_viewmodels_AuthViewModel = "com.rentador.android.ui.viewmodels.AuthViewModel";

      static String com_rentador_android_ui_viewmodels_DashboardViewModel = "com.rentador.android.ui.viewmodels.DashboardViewModel";

      static String com_rentador_android_ui_viewmodels_DealerProfileViewModel = "com.rentador.android.ui.viewmodels.DealerProfileViewModel";

      static String com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel = "com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel";

      static String com_rentador_android_ui_viewmodels_DealerReportViewModel = "com.rentador.android.ui.viewmodels.DealerReportViewModel";

      static String com_rentador_android_ui_viewmodels_MobileErrorsViewModel = "com.rentador.android.ui.viewmodels.MobileErrorsViewModel";

      static String com_rentador_android_ui_viewmodels_OffersViewModel = "com.rentador.android.ui.viewmodels.OffersViewModel";

      static String com_rentador_android_ui_viewmodels_SearchViewModel = "com.rentador.android.ui.viewmodels.SearchViewModel";

      static String com_rentador_android_ui_viewmodels_UiSettingsViewModel = "com.rentador.android.ui.viewmodels.UiSettingsViewModel";

      static String com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel = "com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel";

      static String com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel = "com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel";

      static String com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel = "com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel";

      AccountDeletionAdminViewModel com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel2;

      AccountDeletionViewModel com_rentador_android_ui_viewmodels_AccountDeletionViewModel2;

      AdminAnalyticsViewModel com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel2;

      AdminAnnouncementsViewModel com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel2;

      AdminBillingPlansViewModel com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel2;

      AdminDealerAccessLeadsViewModel com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel2;

      AdminDealerReportsViewModel com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel2;

      AdminLogsViewModel com_rentador_android_ui_viewmodels_AdminLogsViewModel2;

      AdminMismatchesViewModel com_rentador_android_ui_viewmodels_AdminMismatchesViewModel2;

      AdminReferralViewModel com_rentador_android_ui_viewmodels_AdminReferralViewModel2;

      AdminStatsViewModel com_rentador_android_ui_viewmodels_AdminStatsViewModel2;

      AdminSystemViewModel com_rentador_android_ui_viewmodels_AdminSystemViewModel2;

      AdminUsersViewModel com_rentador_android_ui_viewmodels_AdminUsersViewModel2;

      AppUpdateViewModel com_rentador_android_ui_viewmodels_AppUpdateViewModel2;

      AuthViewModel com_rentador_android_ui_viewmodels_AuthViewModel2;

      DashboardViewModel com_rentador_android_ui_viewmodels_DashboardViewModel2;

      DealerProfileViewModel com_rentador_android_ui_viewmodels_DealerProfileViewModel2;

      DealerRegistrationsViewModel com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel2;

      DealerReportViewModel com_rentador_android_ui_viewmodels_DealerReportViewModel2;

      MobileErrorsViewModel com_rentador_android_ui_viewmodels_MobileErrorsViewModel2;

      OffersViewModel com_rentador_android_ui_viewmodels_OffersViewModel2;

      SearchViewModel com_rentador_android_ui_viewmodels_SearchViewModel2;

      UiSettingsViewModel com_rentador_android_ui_viewmodels_UiSettingsViewModel2;

      BusinessAnalyticsViewModel com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel2;

      ModeratorWorkspaceViewModel com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel2;

      ReferenceAlertsViewModel com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel2;
    }
  }

  // Component for one view model: built with that view model's SavedStateHandle and
  // ViewModelLifecycle, and able to construct any of the 26 registered view models from root
  // singletons.
  private static final class ViewModelCImpl extends WatchSourceApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Read only by the BusinessAnalyticsViewModel case, so only that view model receives this
     * component's handle.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * Unlike the root's providers, these are not wrapped in DoubleCheck, so every get() constructs
     * a new view model instance.
     */
    private Provider<AccountDeletionAdminViewModel> accountDeletionAdminViewModelProvider;

    private Provider<AccountDeletionViewModel> accountDeletionViewModelProvider;

    private Provider<AdminAnalyticsViewModel> adminAnalyticsViewModelProvider;

    private Provider<AdminAnnouncementsViewModel> adminAnnouncementsViewModelProvider;

    private Provider<AdminBillingPlansViewModel> adminBillingPlansViewModelProvider;

    private Provider<AdminDealerAccessLeadsViewModel> adminDealerAccessLeadsViewModelProvider;

    private Provider<AdminDealerReportsViewModel> adminDealerReportsViewModelProvider;

    private Provider<AdminLogsViewModel> adminLogsViewModelProvider;

    private Provider<AdminMismatchesViewModel> adminMismatchesViewModelProvider;

    private Provider<AdminReferralViewModel> adminReferralViewModelProvider;

    private Provider<AdminStatsViewModel> adminStatsViewModelProvider;

    private Provider<AdminSystemViewModel> adminSystemViewModelProvider;

    private Provider<AdminUsersViewModel> adminUsersViewModelProvider;

    private Provider<AppUpdateViewModel> appUpdateViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<DashboardViewModel> dashboardViewModelProvider;

    private Provider<DealerProfileViewModel> dealerProfileViewModelProvider;

    private Provider<DealerRegistrationsViewModel> dealerRegistrationsViewModelProvider;

    private Provider<DealerReportViewModel> dealerReportViewModelProvider;

    private Provider<MobileErrorsViewModel> mobileErrorsViewModelProvider;

    private Provider<OffersViewModel> offersViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<UiSettingsViewModel> uiSettingsViewModelProvider;

    private Provider<BusinessAnalyticsViewModel> businessAnalyticsViewModelProvider;

    private Provider<ModeratorWorkspaceViewModel> moderatorWorkspaceViewModelProvider;

    private Provider<ReferenceAlertsViewModel> referenceAlertsViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // The lifecycle parameter goes to initialize() but is not stored in a field here.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 25 are numbered within this component's SwitchingProvider and are unrelated to
      // the root's ids 0 to 13.
      this.accountDeletionAdminViewModelProvider = new SwitchingProvider<AccountDeletionAdminViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.accountDeletionViewModelProvider = new SwitchingProvider<AccountDeletionViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.adminAnalyticsViewModelProvider = new SwitchingProvider<AdminAnalyticsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.adminAnnouncementsViewModelProvider = new SwitchingProvider<AdminAnnouncementsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.adminBillingPlansViewModelProvider = new SwitchingProvider<AdminBillingPlansViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.adminDealerAccessLeadsViewModelProvider = new SwitchingProvider<AdminDealerAccessLeadsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.adminDealerReportsViewModelProvider = new SwitchingProvider<AdminDealerReportsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.adminLogsViewModelProvider = new SwitchingProvider<AdminLogsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.adminMismatchesViewModelProvider = new SwitchingProvider<AdminMismatchesViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.adminReferralViewModelProvider = new SwitchingProvider<AdminReferralViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.adminStatsViewModelProvider = new SwitchingProvider<AdminStatsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.adminSystemViewModelProvider = new SwitchingProvider<AdminSystemViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.adminUsersViewModelProvider = new SwitchingProvider<AdminUsersViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.appUpdateViewModelProvider = new SwitchingProvider<AppUpdateViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.authViewModelProvider = new SwitchingProvider<AuthViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.dashboardViewModelProvider = new SwitchingProvider<DashboardViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.dealerProfileViewModelProvider = new SwitchingProvider<DealerProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.dealerRegistrationsViewModelProvider = new SwitchingProvider<DealerRegistrationsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.dealerReportViewModelProvider = new SwitchingProvider<DealerReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.mobileErrorsViewModelProvider = new SwitchingProvider<MobileErrorsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.offersViewModelProvider = new SwitchingProvider<OffersViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.uiSettingsViewModelProvider = new SwitchingProvider<UiSettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.businessAnalyticsViewModelProvider = new SwitchingProvider<BusinessAnalyticsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.moderatorWorkspaceViewModelProvider = new SwitchingProvider<ModeratorWorkspaceViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      // The last id, 25, must stay equal to the number of entries minus one, matching the capacity
      // of 26 used by both maps.
      this.referenceAlertsViewModelProvider = new SwitchingProvider<ReferenceAlertsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are class names as strings, and LazyClassKeyMap matches them against Class keys by
      // name. Each string must therefore equal the binary name of its class, or lookups for that
      // class find nothing. The capacity 26 matches the 26 entries and the ids 0 to 25 in
      // SwitchingProvider. The raw Provider casts only widen each typed provider to
      // Provider<ViewModel>.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(26).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel, ((Provider) accountDeletionAdminViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AccountDeletionViewModel, ((Provider) accountDeletionViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel, ((Provider) adminAnalyticsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel, ((Provider) adminAnnouncementsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel, ((Provider) adminBillingPlansViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel, ((Provider) adminDealerAccessLeadsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel, ((Provider) adminDealerReportsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminLogsViewModel, ((Provider) adminLogsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminMismatchesViewModel, ((Provider) adminMismatchesViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminReferralViewModel, ((Provider) adminReferralViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminStatsViewModel, ((Provider) adminStatsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminSystemViewModel, ((Provider) adminSystemViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AdminUsersViewModel, ((Provider) adminUsersViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AppUpdateViewModel, ((Provider) appUpdateViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_AuthViewModel, ((Provider) authViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DashboardViewModel, ((Provider) dashboardViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerProfileViewModel, ((Provider) dealerProfileViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel, ((Provider) dealerRegistrationsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_DealerReportViewModel, ((Provider) dealerReportViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_MobileErrorsViewModel, ((Provider) mobileErrorsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_OffersViewModel, ((Provider) offersViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_SearchViewModel, ((Provider) searchViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_UiSettingsViewModel, ((Provider) uiSettingsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel, ((Provider) businessAnalyticsViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel, ((Provider) moderatorWorkspaceViewModelProvider)).put(LazyClassKeyProvider.com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel, ((Provider) referenceAlertsViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Holds the three enclosing components so a case can read root singletons and, in case 23,
     * this component's SavedStateHandle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case takes shared objects from the root; for example OffersViewModel (case 20) and
        // SearchViewModel (case 21) receive the same ApiService, AuthRepository and
        // RecentSearchRepository instances.
        switch (id) {
          case 0: // com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel 
          // Needs only ApiService; on a cold root the first get() here still builds Retrofit and
          // the whole client chain behind it.
          return (T) new AccountDeletionAdminViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 1: // com.rentador.android.ui.viewmodels.AccountDeletionViewModel 
          return (T) new AccountDeletionViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 2: // com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel 
          // Asking for AuthRepository, as most cases here do, builds it on first use along with
          // NotificationEndpointManager, TokenRefresher and RecentSearchRepository, so the first
          // such view model can trigger most of the graph.
          return (T) new AdminAnalyticsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 3: // com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel 
          return (T) new AdminAnnouncementsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 4: // com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel 
          return (T) new AdminBillingPlansViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 5: // com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel 
          return (T) new AdminDealerAccessLeadsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 6: // com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel 
          // Needs only ApiService and does not reach AuthRepository or the repositories it pulls
          // in.
          return (T) new AdminDealerReportsViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 7: // com.rentador.android.ui.viewmodels.AdminLogsViewModel 
          return (T) new AdminLogsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 8: // com.rentador.android.ui.viewmodels.AdminMismatchesViewModel 
          return (T) new AdminMismatchesViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 9: // com.rentador.android.ui.viewmodels.AdminReferralViewModel 
          return (T) new AdminReferralViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 10: // com.rentador.android.ui.viewmodels.AdminStatsViewModel 
          return (T) new AdminStatsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 11: // com.rentador.android.ui.viewmodels.AdminSystemViewModel 
          return (T) new AdminSystemViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 12: // com.rentador.android.ui.viewmodels.AdminUsersViewModel 
          return (T) new AdminUsersViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 13: // com.rentador.android.ui.viewmodels.AppUpdateViewModel 
          // Gets the release-update repository plus the application Context, never the Activity,
          // so it holds no reference to any one activity.
          return (T) new AppUpdateViewModel(singletonCImpl.androidReleaseUpdateRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.rentador.android.ui.viewmodels.AuthViewModel 
          // The SessionManager passed here is the same memoized instance the OkHttpClient case
          // received, so session state set through this view model is visible to the client's
          // consumer of it.
          return (T) new AuthViewModel(singletonCImpl.authRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.sessionManagerProvider.get());

          case 15: // com.rentador.android.ui.viewmodels.DashboardViewModel 
          // Only ApiService; no AuthRepository is built on its account.
          return (T) new DashboardViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 16: // com.rentador.android.ui.viewmodels.DealerProfileViewModel 
          return (T) new DealerProfileViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 17: // com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel 
          return (T) new DealerRegistrationsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 18: // com.rentador.android.ui.viewmodels.DealerReportViewModel 
          // Like the dashboard case, it takes ApiService alone.
          return (T) new DealerReportViewModel(singletonCImpl.provideApiServiceProvider.get());

          case 19: // com.rentador.android.ui.viewmodels.MobileErrorsViewModel 
          return (T) new MobileErrorsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 20: // com.rentador.android.ui.viewmodels.OffersViewModel 
          // Third argument is the root's RecentSearchRepository, the same instance AuthRepository
          // was built with.
          return (T) new OffersViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.recentSearchRepositoryProvider.get());

          case 21: // com.rentador.android.ui.viewmodels.SearchViewModel 
          return (T) new SearchViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get(), singletonCImpl.recentSearchRepositoryProvider.get());

          case 22: // com.rentador.android.ui.viewmodels.UiSettingsViewModel 
          // Depends only on the UI-preferences repository, so creating it touches no network
          // object.
          return (T) new UiSettingsViewModel(singletonCImpl.uiPreferencesRepositoryProvider.get());

          case 23: // com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel 
          // The only view model that takes the SavedStateHandle of its own ViewModelCImpl.
          return (T) new BusinessAnalyticsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 24: // com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel 
          return (T) new ModeratorWorkspaceViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          case 25: // com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel 
          return (T) new ReferenceAlertsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.authRepositoryProvider.get());

          // Unreachable for the ids 0 to 25 set in initialize(); any other id fails with
          // AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }

    // Class-name keys for the lazy map; the typed fields keep the view model classes referenced.
    private static final class LazyClassKeyProvider {
      /**
       * Same class names and order as the copy in ActivityCImpl; getHiltViewModelMap() reads this
       * copy, the activity's key set reads the other.
       */
      static String com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel = "com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel";

      static String com_rentador_android_ui_viewmodels_AccountDeletionViewModel = "com.rentador.android.ui.viewmodels.AccountDeletionViewModel";

      static String com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel = "com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel = "com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel = "com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel";

      static String com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel = "com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel = "com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminLogsViewModel = "com.rentador.android.ui.viewmodels.AdminLogsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminMismatchesViewModel = "com.rentador.android.ui.viewmodels.AdminMismatchesViewModel";

      static String com_rentador_android_ui_viewmodels_AdminReferralViewModel = "com.rentador.android.ui.viewmodels.AdminReferralViewModel";

      static String com_rentador_android_ui_viewmodels_AdminStatsViewModel = "com.rentador.android.ui.viewmodels.AdminStatsViewModel";

      static String com_rentador_android_ui_viewmodels_AdminSystemViewModel = "com.rentador.android.ui.viewmodels.AdminSystemViewModel";

      static String com_rentador_android_ui_viewmodels_AdminUsersViewModel = "com.rentador.android.ui.viewmodels.AdminUsersViewModel";

      static String com_rentador_android_ui_viewmodels_AppUpdateViewModel = "com.rentador.android.ui.viewmodels.AppUpdateViewModel";

      static String com_rentador_android_ui_viewmodels_AuthViewModel = "com.rentador.android.ui.viewmodels.AuthViewModel";

      static String com_rentador_android_ui_viewmodels_DashboardViewModel = "com.rentador.android.ui.viewmodels.DashboardViewModel";

      static String com_rentador_android_ui_viewmodels_DealerProfileViewModel = "com.rentador.android.ui.viewmodels.DealerProfileViewModel";

      static String com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel = "com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel";

      static String com_rentador_android_ui_viewmodels_DealerReportViewModel = "com.rentador.android.ui.viewmodels.DealerReportViewModel";

      static String com_rentador_android_ui_viewmodels_MobileErrorsViewModel = "com.rentador.android.ui.viewmodels.MobileErrorsViewModel";

      static String com_rentador_android_ui_viewmodels_OffersViewModel = "com.rentador.android.ui.viewmodels.OffersViewModel";

      static String com_rentador_android_ui_viewmodels_SearchViewModel = "com.rentador.android.ui.viewmodels.SearchViewModel";

      static String com_rentador_android_ui_viewmodels_UiSettingsViewModel = "com.rentador.android.ui.viewmodels.UiSettingsViewModel";

      static String com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel = "com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel";

      static String com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel = "com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel";

      static String com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel = "com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel";

      AccountDeletionAdminViewModel com_rentador_android_ui_viewmodels_AccountDeletionAdminViewModel2;

      AccountDeletionViewModel com_rentador_android_ui_viewmodels_AccountDeletionViewModel2;

      AdminAnalyticsViewModel com_rentador_android_ui_viewmodels_AdminAnalyticsViewModel2;

      AdminAnnouncementsViewModel com_rentador_android_ui_viewmodels_AdminAnnouncementsViewModel2;

      AdminBillingPlansViewModel com_rentador_android_ui_viewmodels_AdminBillingPlansViewModel2;

      AdminDealerAccessLeadsViewModel com_rentador_android_ui_viewmodels_AdminDealerAccessLeadsViewModel2;

      AdminDealerReportsViewModel com_rentador_android_ui_viewmodels_AdminDealerReportsViewModel2;

      AdminLogsViewModel com_rentador_android_ui_viewmodels_AdminLogsViewModel2;

      AdminMismatchesViewModel com_rentador_android_ui_viewmodels_AdminMismatchesViewModel2;

      AdminReferralViewModel com_rentador_android_ui_viewmodels_AdminReferralViewModel2;

      AdminStatsViewModel com_rentador_android_ui_viewmodels_AdminStatsViewModel2;

      AdminSystemViewModel com_rentador_android_ui_viewmodels_AdminSystemViewModel2;

      AdminUsersViewModel com_rentador_android_ui_viewmodels_AdminUsersViewModel2;

      AppUpdateViewModel com_rentador_android_ui_viewmodels_AppUpdateViewModel2;

      AuthViewModel com_rentador_android_ui_viewmodels_AuthViewModel2;

      DashboardViewModel com_rentador_android_ui_viewmodels_DashboardViewModel2;

      DealerProfileViewModel com_rentador_android_ui_viewmodels_DealerProfileViewModel2;

      DealerRegistrationsViewModel com_rentador_android_ui_viewmodels_DealerRegistrationsViewModel2;

      DealerReportViewModel com_rentador_android_ui_viewmodels_DealerReportViewModel2;

      MobileErrorsViewModel com_rentador_android_ui_viewmodels_MobileErrorsViewModel2;

      OffersViewModel com_rentador_android_ui_viewmodels_OffersViewModel2;

      SearchViewModel com_rentador_android_ui_viewmodels_SearchViewModel2;

      UiSettingsViewModel com_rentador_android_ui_viewmodels_UiSettingsViewModel2;

      BusinessAnalyticsViewModel com_rentador_android_ui_viewmodels_BusinessAnalyticsViewModel2;

      ModeratorWorkspaceViewModel com_rentador_android_ui_viewmodels_ModeratorWorkspaceViewModel2;

      ReferenceAlertsViewModel com_rentador_android_ui_viewmodels_ReferenceAlertsViewModel2;
    }
  }

  // Builds a view component under one activity component; the view must be supplied before
  // build().
  private static final class ViewCBuilder implements WatchSourceApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Null fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ViewC build() {
      // Throws IllegalStateException if view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builds one ViewModelCImpl; both the SavedStateHandle and the ViewModelLifecycle must be set
  // before build(), in either order.
  private static final class ViewModelCBuilder implements WatchSourceApplication_HiltComponents.ViewModelC.Builder {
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
      // Null handles are rejected here, before any view model that reads the handle is
      // constructed.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null fails immediately; a repeated call keeps the last lifecycle.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ViewModelC build() {
      // The two checks run in order, so when both inputs are missing the error names
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Each build() gives a new component with its own providers and its own handle.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builds a view component that also belongs to one fragment component; the view must be supplied
  // first.
  private static final class ViewWithFragmentCBuilder implements WatchSourceApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Null fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException if view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // View component: it declares no bindings or injection methods of its own and only carries
  // references to its ancestors.
  private static final class ViewCImpl extends WatchSourceApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Builds a fragment component under one activity component; the fragment must be supplied before
  // build().
  private static final class FragmentCBuilder implements WatchSourceApplication_HiltComponents.FragmentC.Builder {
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
      // Null fails immediately; a repeated call keeps the last fragment.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public WatchSourceApplication_HiltComponents.FragmentC build() {
      // Throws IllegalStateException if fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Fragment component: declares no injection methods of its own, supplying only view model
  // factory access and view-with-fragment builders.
  private static final class FragmentCImpl extends WatchSourceApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self-reference passed to view-with-fragment builders so they can reach this fragment
     * component.
     */
    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so fragment view models use the same 26 keys and the same
      // retained component; each call still yields a new factory and builder, because the activity
      // method creates them anew.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // New builder per call; the resulting components keep this fragment component and its
      // activity, retained and root ancestors.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // View-with-fragment component: like the plain view component it declares no bindings of its
  // own, and it holds references up through the fragment to the root.
  private static final class ViewWithFragmentCImpl extends WatchSourceApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }
}
