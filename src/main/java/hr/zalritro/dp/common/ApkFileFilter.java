package hr.zalritro.dp.common;

import java.io.File;
import java.io.FileFilter;

/**
 * Utility filter for files with an APK extension.
 */
final class ApkFileFilter implements FileFilter {
    final DpAppService service;

    ApkFileFilter(DpAppService service) {
        this.service = service;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(".apk");
    }
}
