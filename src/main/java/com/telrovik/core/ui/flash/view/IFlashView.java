/*
 * View contract that the splash presenter drives: show the guide, or move on.
 */
package com.telrovik.core.ui.flash.view;

public interface IFlashView {
    boolean addSampleGuide();

    void gotoMainActivity();
}
