package com.callavia.android.mainactivity.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface ManageAccountFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given ManageAccountFragment from the component.
   */
  void injectManageAccountFragment(ManageAccountFragment manageAccountFragment);
}
