/*
 * Declaration order is the rank: HIGH comes first and LOW comes last.
 */
package com.sdk.async;

/**
 * Queue order of pool tasks: TaskQueue places a value behind every value of the same or a higher
 * priority.
 */
public enum Priority {
  HIGH,
  DEFAULT,
  LOW
}
