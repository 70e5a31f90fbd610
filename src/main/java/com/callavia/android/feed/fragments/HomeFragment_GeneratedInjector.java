package com.callavia.android.feed.fragments;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface HomeFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given HomeFragment from the component.
   */
  void injectHomeFragment(HomeFragment homeFragment);
}
