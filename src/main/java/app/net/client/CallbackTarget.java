/*
 * Empty marker interface; ResponseCallback casts each target to CallState before delivering
 * results.
 */
package app.net.client;

public interface CallbackTarget {
}
