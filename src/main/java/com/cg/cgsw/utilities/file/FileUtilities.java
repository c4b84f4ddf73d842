package com.cg.cgsw.utilities.file;

import java.io.File;

public final class FileUtilities {

    private FileUtilities() {
    }

    /** "C:\dmp\" becomes "C:\dmp"; a path without a trailing separator stays as it is. */
    public static String cutTrailingFileseperator(String path) {
        if (path.endsWith(File.separator)) {
            return path.substring(0, path.length() - File.separator.length());
        }
        return path;
    }
}
