package com.callavia.android.onboarding;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface OnboardingActivity_GeneratedInjector {
  /**
   * Fills the injected fields of the given OnboardingActivity from the component.
   */
  void injectOnboardingActivity(OnboardingActivity onboardingActivity);
}
