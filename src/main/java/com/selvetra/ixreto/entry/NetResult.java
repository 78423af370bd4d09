package com.selvetra.ixreto.entry;

import com.tordanix.okamilib.utils.ConvertUtil;

/**
 * Envelope of the older endpoints (appversion and the Volley requests): code 1 is success and obj
 * holds the payload as Gson parsed it (maps and lists until obj2Model converts it).
 */
public class NetResult {
    public int code;
    public String msg;
    public Object obj;

    /**
     * obj holds Gson's generic maps and lists, so it has to be converted before it is used as a
     * model.
     */
    public <T> T obj2Model(Class<T> classOfT) {
        return ConvertUtil.object2Model(obj, classOfT);
    }
}
