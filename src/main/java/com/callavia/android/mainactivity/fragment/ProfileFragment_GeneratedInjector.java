package com.callavia.android.mainactivity.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface ProfileFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given ProfileFragment from the component.
   */
  void injectProfileFragment(ProfileFragment profileFragment);
}
