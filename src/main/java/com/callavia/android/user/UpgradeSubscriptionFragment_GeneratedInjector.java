package com.callavia.android.user;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface UpgradeSubscriptionFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given UpgradeSubscriptionFragment from the component.
   */
  void injectUpgradeSubscriptionFragment(UpgradeSubscriptionFragment upgradeSubscriptionFragment);
}
