/*
 * Uses a caller-chosen function name as the key and caller-supplied data as the raw JS argument.
 */
package com.valvira.panda.jslayer;

/**
 * 根据约定的回调函数名称及数据对 js 进行调用
 */
public class InvokeJsFunctionWithData extends InvokeJsBase {
    private String functionName;
    private String data;

    /**
     * @param functionName  js 回调函数名称
     * @param data          将要传递过去的数据
     */
    public InvokeJsFunctionWithData(String functionName, String data){
        this.functionName = functionName;
        this.data = data;
    }

    @Override
    protected String key() {
        return functionName;
    }

    @Override
    protected String value() {
        // Inserted unquoted into the script, so a plain string must carry its own JS quotes, e.g.
        // "'hi'".
        return data;
    }



}
