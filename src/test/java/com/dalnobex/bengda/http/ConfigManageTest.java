/*
 * Exercises the http layer without any UI: ConfigManage's update check, the error path of a reply
 * that does not parse, UrlFactory's URL building, XyHttpManage's phone number check and
 * XiangYueStringRequest's charset choice. The async cases store the callback value in an
 * AtomicReference and wait until it is set before asserting.
 */
package com.dalnobex.bengda.http;

import com.android.volley.NetworkResponse;
import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.http.httpinterface.OnVersionListener;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update check, and the URL, reply parsing, phone number and text decoding rules of the http layer. */
public class ConfigManageTest extends AppTestBase {

    @Test
    public void updateCheckGivesTheUpdateFileAsMap() {
        final AtomicReference<Map<String, Object>> update = new AtomicReference<>();
        ConfigManage.getInstance().requestXyVersion(new OnVersionListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                update.set(map);
            }
        });
        waitFor("the update file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.get() != null;
            }
        });
        // In the update map, numbers come back as Integer and texts as String, and the map has
        // exactly 5 keys.
        assertEquals(1, update.get().get("version_code"));
        assertEquals("1.0.0", update.get().get("version_name"));
        assertEquals("当前已是最新版本", update.get().get("description"));
        assertEquals(5, update.get().size());
    }

    /** A reply that does not parse into its entity (text where an object belongs) comes as an error. */
    @Test
    public void unparsableReplyIsAnError() {
        server.loadSeed("{\"announcements\":[{\"id\":9,\"type\":1,\"time\":0,\"content\":\"纯文本公告\"}]}");
        final AtomicReference<String> error = new AtomicReference<>();
        // onSucces is left empty; only onError has to fire, with a message that starts with "parse
        // ".
        UserHttpManager.getInstance().getSystemMessage(0, 20, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.get() != null;
            }
        });
        assertTrue(error.get(), error.get().startsWith("parse "));
    }

    @Test
    public void actionUrlsSortAndEncodeParameters() {
        String base = server.getApiUrl() + "?c=search&a=post";
        // The controller and action come first as c and a. Any further parameters follow in key
        // order, so page comes before q.
        assertEquals(base, UrlFactory.getActionUrl(UrlFactory.CORE_URLS, "search", "post"));
        Map<String, Object> params = new HashMap<>();
        params.put("q", "动漫 & 游戏");
        params.put("page", 2);
        // Values are form-encoded as UTF-8: each Chinese character becomes three %XX bytes, a
        // space becomes + and & becomes %26.
        assertEquals(base + "&page=2&q=%E5%8A%A8%E6%BC%AB+%26+%E6%B8%B8%E6%88%8F",
                UrlFactory.getParamActionUrl(UrlFactory.CORE_URLS, "search", "post", params));
        // Without a host list every URL is empty, so the request helpers refuse it.
        assertEquals("", UrlFactory.getActionUrl(2, "search", "post"));
        assertEquals("", UrlFactory.getParamActionUrl(2, "search", "post", params));
    }

    @Test
    public void mobileNumbersNeedElevenDigitsAndAKnownPrefix() {
        // Accepted: 11 digits starting 13, 14, 15, 17 or 18. Refused: 10 or 12 digits, a 12 or 2
        // prefix, a comma or letter inside, and the empty string.
        for (String good : new String[]{"13900000001", "14700000000", "15012345678", "17712345678", "18899999999"}) {
            assertTrue(good, XyHttpManage.isMobileNum(good));
        }
        for (String bad : new String[]{"1390000000", "139000000011", "12900000001",
                "1,900000000", "23900000001", "1390000000a", ""}) {
            assertFalse(bad, XyHttpManage.isMobileNum(bad));
        }
    }

    @Test
    public void stringRequestDecodesWithTheHeaderCharset() throws Exception {
        // Null listeners are enough because only the parse method runs, on a NetworkResponse built
        // by hand.
        XiangYueStringRequest request = new XiangYueStringRequest(0, server.getApiUrl(), null, null);
        String text = "邦答";
        // With charset=GBK in Content-Type, the GBK bytes decode back to the same text. With no
        // charset given, UTF-8 bytes still decode correctly.
        assertEquals(text, request.xyParseNetworkResponse(new NetworkResponse(text.getBytes("GBK"),
                Collections.singletonMap("Content-Type", "text/plain; charset=GBK"))).result);
        assertEquals(text, request.xyParseNetworkResponse(new NetworkResponse(text.getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json"))).result);
    }
}
