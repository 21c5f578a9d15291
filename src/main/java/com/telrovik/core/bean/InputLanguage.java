/*
 * Language plus a public list of targets; the no-argument constructor hands Language empty strings
 * and false.
 */
package com.telrovik.core.bean;

import com.lib.base.annotation.NotProguard;

import java.util.ArrayList;

@NotProguard
public class InputLanguage extends Language {
    public ArrayList<Language> targets;

    public InputLanguage() {
        super("", "", false);
    }
}
