package com.callavia.android.mainactivity.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface NotificationsListFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given NotificationsListFragment from the component.
   */
  void injectNotificationsListFragment(NotificationsListFragment notificationsListFragment);
}
