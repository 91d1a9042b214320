/*
 * Callback that receives a version result as a map of string-keyed values.
 */
package com.dalnobex.bengda.http.httpinterface;

import java.util.Map;

public interface OnVersionListener {
    void onSuccess(Map<String, Object> map);
}
