/*
 * Tells the page the back key was pressed, passing the JS boolean true.
 */
package com.valvira.panda.jslayer;

public class InvokeJsOnBackPress extends InvokeJsBase {
    @Override
    protected String key() {
        return "press_Key_Back";
    }

    @Override
    protected String value() {
        return "true";
    }
}
