package com.callavia.android.onboarding.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface LoginFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given LoginFragment from the component.
   */
  void injectLoginFragment(LoginFragment loginFragment);
}
