package com.callavia.android.mainactivity.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface DialogDebugMenuAppManVersion_GeneratedInjector {
  /**
   * Fills the injected fields of the given DialogDebugMenuAppManVersion from the component.
   */
  void injectDialogDebugMenuAppManVersion(DialogDebugMenuAppManVersion dialogDebugMenuAppManVersion);
}
