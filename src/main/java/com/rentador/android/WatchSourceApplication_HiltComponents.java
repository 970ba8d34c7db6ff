/*
 * Defines the Dagger component tree that Hilt injects the app from. SingletonC is the root,
 * ActivityRetainedC and ServiceC sit beneath it, ActivityC and ViewModelC sit under the retained
 * component, and FragmentC and ViewC sit below activities. Each parent reaches a child only
 * through a builder module: its subcomponents attribute registers the child, and its @Binds method
 * exposes the child's Builder under the matching Hilt builder interface. Hilt's component managers
 * fetch those builders through the entry-point interfaces each parent implements, so a child is
 * always built from a live parent. Bindings installed higher up stay visible to every descendant.
 */
package com.rentador.android;

import com.rentador.android.di.NetworkModule;
import com.rentador.android.notifications.AppFirebaseMessagingService_GeneratedInjector;
import com.rentador.android.ui.MainActivity_GeneratedInjector;
import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AccountDeletionViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminAnalyticsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminLogsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminReferralViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminStatsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminSystemViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AdminUsersViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AppUpdateViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.AuthViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.BusinessAnalyticsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DashboardViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerProfileViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.DealerReportViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.ModeratorWorkspaceViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.OffersViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.SearchViewModel_HiltModules;
import com.rentador.android.ui.viewmodels.UiSettingsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Hilt components and modules needed for components to build bindings.
 */
public final class WatchSourceApplication_HiltComponents {
  /**
   * Private so the outer class only holds the nested components and modules; nothing here
   * instantiates it.
   */
  private WatchSourceApplication_HiltComponents() {
  }

  /**
   * Fragment-level component and a child of ActivityC. Its only module registers
   * ViewWithFragmentC, so views created inside a fragment get their own child component from here.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    // FragmentComponentManager obtains this builder through ActivityC's
    // FragmentComponentBuilderEntryPoint, and FragmentCBuilderModule binds it as
    // FragmentComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component for views attached to a fragment; it installs no modules, so it sees only
   * bindings inherited from FragmentC and its ancestors.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Reached through FragmentC's ViewWithFragmentComponentBuilderEntryPoint, which is why
     * FragmentC must install ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Activity component and a child of ActivityRetainedC. Implementing
   * MainActivity_GeneratedInjector lets it inject MainActivity. Its entry points expose the
   * default view-model factories and the builders for FragmentC and ViewC, which its two builder
   * modules register.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public static abstract class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // ActivityComponentManager fetches this builder through ActivityRetainedC's
    // ActivityComponentBuilderEntryPoint, so an activity component always hangs off a retained
    // component.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Leaf component for views not tied to a fragment, built from ActivityC through its
   * ViewComponentBuilderEntryPoint; it adds no bindings of its own.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountDeletionAdminViewModel_HiltModules.KeyModule.class,
          AccountDeletionViewModel_HiltModules.KeyModule.class,
          AdminAnalyticsViewModel_HiltModules.KeyModule.class,
          AdminAnnouncementsViewModel_HiltModules.KeyModule.class,
          AdminBillingPlansViewModel_HiltModules.KeyModule.class,
          AdminDealerAccessLeadsViewModel_HiltModules.KeyModule.class,
          AdminDealerReportsViewModel_HiltModules.KeyModule.class,
          AdminLogsViewModel_HiltModules.KeyModule.class,
          AdminMismatchesViewModel_HiltModules.KeyModule.class,
          AdminReferralViewModel_HiltModules.KeyModule.class,
          AdminStatsViewModel_HiltModules.KeyModule.class,
          AdminSystemViewModel_HiltModules.KeyModule.class,
          AdminUsersViewModel_HiltModules.KeyModule.class,
          AppUpdateViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BusinessAnalyticsViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DealerProfileViewModel_HiltModules.KeyModule.class,
          DealerRegistrationsViewModel_HiltModules.KeyModule.class,
          DealerReportViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MobileErrorsViewModel_HiltModules.KeyModule.class,
          ModeratorWorkspaceViewModel_HiltModules.KeyModule.class,
          OffersViewModel_HiltModules.KeyModule.class,
          ReferenceAlertsViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          UiSettingsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Fetched from SingletonC through the ActivityRetainedComponentBuilderEntryPoint that the root
    // implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * View-model component built from ActivityRetainedC. It installs each view model's BindsModule
   * and the HiltViewModelFactory module, and exposes them through ViewModelFactoriesEntryPoint so
   * HiltViewModelFactory can resolve the requested view model.
   */
  @Subcomponent(
      modules = {
          AccountDeletionAdminViewModel_HiltModules.BindsModule.class,
          AccountDeletionViewModel_HiltModules.BindsModule.class,
          AdminAnalyticsViewModel_HiltModules.BindsModule.class,
          AdminAnnouncementsViewModel_HiltModules.BindsModule.class,
          AdminBillingPlansViewModel_HiltModules.BindsModule.class,
          AdminDealerAccessLeadsViewModel_HiltModules.BindsModule.class,
          AdminDealerReportsViewModel_HiltModules.BindsModule.class,
          AdminLogsViewModel_HiltModules.BindsModule.class,
          AdminMismatchesViewModel_HiltModules.BindsModule.class,
          AdminReferralViewModel_HiltModules.BindsModule.class,
          AdminStatsViewModel_HiltModules.BindsModule.class,
          AdminSystemViewModel_HiltModules.BindsModule.class,
          AdminUsersViewModel_HiltModules.BindsModule.class,
          AppUpdateViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BusinessAnalyticsViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DealerProfileViewModel_HiltModules.BindsModule.class,
          DealerRegistrationsViewModel_HiltModules.BindsModule.class,
          DealerReportViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MobileErrorsViewModel_HiltModules.BindsModule.class,
          ModeratorWorkspaceViewModel_HiltModules.BindsModule.class,
          OffersViewModel_HiltModules.BindsModule.class,
          ReferenceAlertsViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          UiSettingsViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelCBuilderModule binds this as ViewModelComponentBuilder, and ActivityRetainedC
    // installs that module, so view models resolve against retained-level bindings.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Service component and a child of SingletonC; implementing
   * AppFirebaseMessagingService_GeneratedInjector lets it inject the messaging service, and it has
   * no children.
   */
  @Subcomponent
  public static abstract class ServiceC implements AppFirebaseMessagingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    /**
     * ServiceComponentManager obtains this builder through SingletonC's
     * ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements WatchSourceApplication.NetworkClientEntryPoint, WatchSourceApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * Installed by ActivityC, which makes FragmentC its child.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Exposes FragmentC.Builder under Hilt's FragmentComponentBuilder type, so library code can
     * build fragment components without knowing this class.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by FragmentC, which makes ViewWithFragmentC its child.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * A request for ViewWithFragmentComponentBuilder receives ViewWithFragmentC's builder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, which makes ActivityC its child.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Without this binding, ActivityRetainedC's builder entry point would have nothing to return.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC its child.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Serves ActivityC's view builder entry point.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes ActivityRetainedC a child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC, so view models never see activity-level
   * bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by SingletonC, so services draw only on singleton bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Serves the root's service builder entry point.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
