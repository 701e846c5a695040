/*
 * Loads native libraries through ReLinker unless a filter reports the library as already handled,
 * and routes any failure through a chain of error handlers. A per-call filter is tried before the
 * global one set with setFilter. A per-call handler is tried before the global one set with
 * setErrorHandler. If no handler consumes the failure, it is rethrown wrapped in an Error.
 */
package com.app.util;

import com.getkeepsafe.relinker.ReLinker;
import com.rj.app.AppContext;

import java.util.HashSet;

public class SoLoader {

    private static LibraryFilter filter;
    private static LoaderHandler errorHandler;

    public static void load(String soLib) {
        load(soLib, null);
    }

    public static void load(String soLib, LoaderHandler handler) {
        loadWithFilter(null, soLib, handler);
    }

    public static void loadWithFilter(LibraryFilter libFilter, String soLib, LoaderHandler handler) {
        try {
            // A per-call filter that returns false still falls through to the global filter; only
            // when both decline does ReLinker load the library. Exceptions thrown inside a filter
            // reach handleError like load failures.
            if ((libFilter != null && libFilter.tryLoad(soLib)) || (filter != null && filter.tryLoad(soLib))) {
                // do nothing
            } else {
                ReLinker.loadLibrary(AppContext.getContext(), soLib);
            }
        } catch (Throwable t) {
            handleError(handler, t);
        }
    }

    private static void handleError(LoaderHandler handler, Throwable t) {
        if (handler != null && handler.onError(t)) {
            return;
        }

        LoaderHandler globalHandler = errorHandler;
        if (globalHandler != null && globalHandler.onError(t)) {
            return;
        }

        // An unconsumed failure surfaces as an Error, which catch blocks for Exception do not
        // intercept.
        throw new Error(t);
    }

    public static void setFilter(LibraryFilter filter) {
        SoLoader.filter = filter;
    }

    public static void setErrorHandler(LoaderHandler handler) {
        errorHandler = handler;
    }

    public interface LoaderHandler {
        /***
         * @param t throwable
         * @return true: the throwable will be consumed
         */
        boolean onError(Throwable t);
    }

    public static abstract class LibraryFilter {
        /**
         * Remembers only successful loads for this filter instance, so a library that failed is
         * tried again on the next call.
         */
        private HashSet<String> loadedLibraries = new HashSet<String>();

        boolean tryLoad(String lib) {
            if (loadedLibraries.contains(lib)) {
                return true;
            } else if (loadLibrary(lib)) {
                loadedLibraries.add(lib);
                return true;
            } else {
                return false;
            }
        }

        protected abstract boolean loadLibrary(String lib);
    }

}
