/*
 * Orders files by last-modified time, oldest first, using Long.compare on the millisecond values.
 */
package com.volcengine.androidcloud.common.log;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File> {
    @Override
    public int compare(File o1, File o2) {
        return Long.compare(o1.lastModified(), o2.lastModified());
    }
}
