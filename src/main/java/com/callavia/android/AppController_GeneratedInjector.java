package com.callavia.android;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface AppController_GeneratedInjector {
  /**
   * Fills the injected fields of the given AppController from the component.
   */
  void injectAppController(AppController appController);
}
