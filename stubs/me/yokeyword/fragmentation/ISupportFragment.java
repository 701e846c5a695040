/*
 * Stand-in for me.yokeyword:fragmentation (not served by Maven Central): the fragment type that
 * the activity delegate below adds, shows and hides. Implemented by Fragment subclasses.
 */
package me.yokeyword.fragmentation;

/**
 * Empty in this stub, unlike the library's interface, which declares the fragment's lifecycle and
 * navigation methods.
 */
public interface ISupportFragment {
}
