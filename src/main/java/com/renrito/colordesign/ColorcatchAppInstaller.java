/*
 * Adds nothing to BaseAppInstaller; the public no-argument constructor is what allows it to be
 * created by name.
 */
package com.renrito.colordesign;

import com.renrito.colorcatch.BaseAppInstaller;

/**
 * The installer of this build (package com.renrito.colordesign), loaded by name by
 * ColorcatchApplication. It installs the catalogue of the assets as BaseAppInstaller does and
 * holds no app or public key.
 */
public class ColorcatchAppInstaller extends BaseAppInstaller {

    public ColorcatchAppInstaller() {
    }
}
