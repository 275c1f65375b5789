/*
 * Its one method takes a method signature and the call's arguments and returns the result as an
 * Object.
 */
package com.android.tools.fd.runtime;

/**
 * Stand-in for the Instant Run runtime's IncrementalChange (a build tool's runtime, not served by
 * any registry). A patched class installs one in its static $change field; nothing here ever
 * does, so every $change stays null and the classes run their own code.
 */
public interface IncrementalChange {
    Object _access$dispatch(String methodSignature, Object... args);
}
