package com.callavia.android.onboarding.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface SignupFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given SignupFragment from the component.
   */
  void injectSignupFragment(SignupFragment signupFragment);
}
