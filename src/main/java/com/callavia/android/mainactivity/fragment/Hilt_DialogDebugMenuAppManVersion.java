/*
 * Connects DialogDebugMenuAppManVersion, a dialog fragment, to its Hilt fragment component. On
 * attach it builds one wrapped context and injects the fields a single time. getContext and the
 * layout inflater return wrapped contexts, and ViewModel creation goes through Hilt's factory. The
 * component comes only from the component manager, which is created lazily under a lock.
 */
package com.callavia.android.mainactivity.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that injects DialogDebugMenuAppManVersion's dependencies when it is attached, wraps
 * its context and inflater for the fragment component, and creates its ViewModels through Hilt's
 * factory.
 */
public abstract class Hilt_DialogDebugMenuAppManVersion extends DialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Created on the first attach and kept for the life of the object, so later calls all return
   * this wrapper.
   */
  private ContextWrapper componentContext;

  /**
   * Defaults to false, which makes getContext return null until the first attach reads the real
   * flag.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile so a thread skipping the lock still sees the manager fully constructed.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Flipped before the injector call, so attaching the dialog again leaves the fields as first
   * injected.
   */
  private boolean injected = false;

  Hilt_DialogDebugMenuAppManVersion(int contentLayoutId) {
    // The layout id goes to DialogFragment, which inflates it as the content view.
    super(contentLayoutId);
  }

  @Override
  public void onAttach(Context context) {
    // Must run first, because the wrapper and the component both depend on the host context this
    // supplies.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before the first attach there is no context to wrap.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    // Only reached with an attached context or with the fix disabled; the stored wrapper is
    // returned either way.
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The superclass inflater is obtained first and then rewrapped, so inflated views see the
    // component context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      // Only the first caller inside the lock finds it empty, so concurrent callers share one
      // manager.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DialogDebugMenuAppManVersion_GeneratedInjector) this.generatedComponent()).injectDialogDebugMenuAppManVersion(UnsafeCasts.<DialogDebugMenuAppManVersion>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory is given the dialog's default factory as its delegate.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
