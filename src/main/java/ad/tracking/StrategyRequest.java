/*
 * Empty subclass of CallbackAdapter typed to Object, adding no behavior.
 */
package ad.tracking;

import app.http.CallbackAdapter;

public final class StrategyRequest extends CallbackAdapter<Object> {
}
