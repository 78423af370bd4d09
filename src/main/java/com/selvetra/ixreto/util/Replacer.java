/*
 * Fluent string substitution: each call replaces every occurrence and returns this, so new
 * Replacer("Hi {name}").replaceParam("name", "Ann").result() gives "Hi Ann".
 */
package com.selvetra.ixreto.util;

public class Replacer {

    private String string;

    public Replacer(String string) {
        this.string = string;
    }

    public Replacer replace(CharSequence target, CharSequence replacement) {
        // A null target or replacement leaves the string unchanged.
        if (target != null && replacement != null) {
            string = string.replace(target, replacement);
        }
        return this;
    }

    public Replacer replaceParam(CharSequence target, CharSequence replacement) {
        if (target != null && replacement != null) {
            string = string.replace("{" + target + "}", replacement);
        }
        return this;
    }

    public String result() {
        return string;
    }

}
