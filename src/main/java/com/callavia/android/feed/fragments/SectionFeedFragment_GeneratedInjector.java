package com.callavia.android.feed.fragments;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface SectionFeedFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given SectionFeedFragment from the component.
   */
  void injectSectionFeedFragment(SectionFeedFragment sectionFeedFragment);
}
