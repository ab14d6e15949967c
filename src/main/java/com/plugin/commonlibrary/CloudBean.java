/*
 * Holds one cloud configuration: a list of package names, a splash image state number and a splash
 * image URL, all read-only.
 */
package com.plugin.commonlibrary;

import java.util.List;

public class CloudBean {

    private List<String> packageNameList;
    private int splashImgState;
    private String splashImgUrl;

    public List<String> getPackageNameList() {
        return packageNameList;
    }

    public int getSplashImgState() {
        return splashImgState;
    }

    public String getSplashImgUrl() {
        return splashImgUrl;
    }
}
