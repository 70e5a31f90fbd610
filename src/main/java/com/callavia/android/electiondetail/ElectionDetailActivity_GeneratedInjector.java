package com.callavia.android.electiondetail;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface ElectionDetailActivity_GeneratedInjector {
  void injectElectionDetailActivity(ElectionDetailActivity electionDetailActivity);
}
