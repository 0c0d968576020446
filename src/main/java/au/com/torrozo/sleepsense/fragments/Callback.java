/*
 * A single-method callback with no arguments and no result.
 */
package au.com.torrozo.sleepsense.fragments;

public interface Callback {
  void onAction();
}
