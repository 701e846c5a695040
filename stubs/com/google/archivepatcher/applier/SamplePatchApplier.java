// Stand-in for Google archive-patcher's SamplePatchApplier, which no registry serves. Patching is
// not available here: it always fails, so a diff (patch) upgrade fails its MD5 check and nothing is
// installed from it; full-package upgrades do not use it.
package com.google.archivepatcher.applier;

public class SamplePatchApplier {

    public static void main(String... args) throws Exception {
        throw new UnsupportedOperationException("archive-patcher is not available");
    }
}
