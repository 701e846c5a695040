/*
 * Empty class with no fields or methods; CookieJarImpl creates one instance per jar.
 */
package app.net.client;

public class CookieSync {
}
