/*
 * The stages an HttpTask's state moves through, starting at PENDING.
 */
package com.sdk.http;

public enum TaskState {
  PENDING,
  STARTED,
  LOADING,
  SUCCESS,
  FAILURE,
  CANCELLED
}
