/*
 * Defines a single callback that takes an int flags code and an untyped result.
 */
package app.athome;

public interface ResultCallback {
   void onResult(int flags, Object result);
}
