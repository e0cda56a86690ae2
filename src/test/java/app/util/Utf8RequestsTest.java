/*
 * Decodes a JSON body sent as UTF-8 bytes with no headers through two request types, and checks
 * that the Chinese text survives each. CharsetStringRequeset must return the body unchanged.
 * JsonRequest from this package, with method 0 (Volley's GET), must map it onto BaseMode with msg
 * intact.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.mivetia.tools.CharsetStringRequeset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import bravario.com.bravario.mode.BaseMode;

/** A reply with no charset in its headers is read as UTF-8 (Volley's own default is ISO-8859-1). */
@RunWith(RobolectricTestRunner.class)
public class Utf8RequestsTest {

    @Test
    public void chineseBodyWithoutCharsetDecodes() throws Exception {
        String body = "{\"code\":200,\"msg\":\"登录成功\"}";
        assertEquals(body, parse(new CharsetStringRequeset("http://x/", r -> { }, null), body));
        BaseMode mode = (BaseMode) parse(new JsonRequest<>(0, "http://x/", BaseMode.class, r -> { }, null), body);
        assertEquals("登录成功", mode.msg);
    }

    private static Object parse(Request<?> request, String body) throws Exception {
        // parseNetworkResponse is protected in Volley's Request and this test is in another
        // package, so the method is fetched by reflection and opened. Method.invoke still
        // dispatches to each subclass's own override.
        Method m = Request.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        m.setAccessible(true);
        return ((Response<?>) m.invoke(request, new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)))).result;
    }
}
