package com.lanlaza.app.nexplayertv;

import android.content.Context;

import java.io.File;

/**
 * The player licence is a file that must already be installed in the directory given to init.
 * No licence comes with the app, so init only records where to look and installs nothing.
 */
class LicenseHelper {
  static final String LICENSE_FILE = "player.lic";

  private static String licenseDir = null;

  static boolean isLicensed() {
    return licenseDir != null && new File(licenseDir, LICENSE_FILE).length() > 0;
  }

  static void init(String dataDirPath, Context context, int mode) {
    licenseDir = dataDirPath;
  }
}
