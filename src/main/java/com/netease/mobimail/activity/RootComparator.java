package com.netease.mobimail.activity;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the storage roots of FileExplorerTabletActivity by name, ignoring case.
 */
class RootComparator implements Comparator<File> {
    final FileExplorerTabletActivity activity;

    RootComparator(FileExplorerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
