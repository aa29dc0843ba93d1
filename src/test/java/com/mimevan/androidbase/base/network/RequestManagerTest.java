/*
 * Exercises RequestManager against a HandringServer started fresh for each test, whose address
 * goes into RunConstant.baseUrl before any request is sent. Requests go through AppRunner.call,
 * which turns key-value pairs into a parameter map and blocks until the single answer arrives.
 * Results are cast to the types the app's screens expect, and failures come back as HttpErrorInfo
 * answers rather than as thrown errors. The upload test uses AppRunner.Owner directly because
 * uploads go through upload rather than request.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.handring.AppRunner;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.entity.FileUploadResult;
import com.mimevan.handring.entity.HandringSelectList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TreeMap;

import server.HandringServer;

import static com.mimevan.handring.AppRunner.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HandringServer server;

    @Before
    public void setUp() throws Exception {
        // Started with 0 and stopped in tearDown, so each test gets its own server; the real
        // address is read back from baseUrl() rather than fixed.
        server = HandringServer.start(0);
        RunConstant.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void repliesComeBackAsTheTypesTheCallersCast() throws Exception {
        // Parameters are passed as alternating keys and values; here handType is sent as an empty
        // string.
        HandringSelectList styles = (HandringSelectList) call("得到手环类型", "handType", "");
        assertEquals(2, styles.getList().size());
        assertEquals("1", styles.getList().get(0).getAndroidResourceVersion());
        assertTrue(call("得到用户协议") instanceof String);

        // The mobile keeps its "+86 " prefix here, but the server's stored code is looked up below
        // by the bare number.
        TreeMap sent = (TreeMap) call("发送短信验证码", "mobile", "+86 13800000000");
        assertEquals(0, sent.get("isSuccess"));
        // The code is read straight from the server, so no SMS is needed; only the fact that the
        // call returns is relied on, not its answer.
        call("检查短信验证码", "mobile", "+86 13800000000", "smsCode", server.smsCode("13800000000"));
        // Registration follows the code check; the test expects the first registered user of this
        // server to get userId 1.
        TreeMap user = (TreeMap) call("首次注册", "mobile", "+86 13800000000", "password", "secret1",
                "headImage", "", "name", "naruto", "handType", "1");
        assertEquals(1, user.get("userId"));

        // Login uses the number without the prefix and still finds the account registered with
        // "+86 ", so both forms must name one account.
        TreeMap login = (TreeMap) call("手机密码登录", "mobile", "13800000000", "password", "secret1",
                "handType", "1", "handUUID", "", "handVersion", "1.0.0");
        assertEquals("naruto", ((TreeMap) login.get("user")).get("name"));
        // Nested objects stay TreeMaps, arrays become Lists and numbers Integer, so callers cast
        // at each level.
        assertTrue(((TreeMap) login.get("userFight")).get("victory") instanceof Integer);
        assertTrue(login.get("step") instanceof List);
    }

    @Test
    public void aServerErrorAndAnExpiredLoginComeAsErrors() throws Exception {
        // This number was never registered in this test, so the answer is an HttpErrorInfo
        // carrying the server's code and message as strings.
        HttpErrorInfo wrong = (HttpErrorInfo) call("手机密码登录", "mobile", "13900000000", "password", "x");
        assertEquals("1", wrong.getCode());
        assertEquals("账号或密码错误", wrong.getMsg());
        // No login has happened in this test, so the home data request is refused with code 401.
        HttpErrorInfo expired = (HttpErrorInfo) call("获取主页数据", "userId", "1");
        assertEquals("401", expired.getCode());
    }

    @Test
    public void anUploadReturnsTheFilesUrl() throws Exception {
        // A four-byte file in the app's cache directory gives the upload real content.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        EntityProvider entity = new EntityProvider();
        entity.addFile("file", photo);
        AppRunner.Owner owner = new AppRunner.Owner();
        // The request code 2 is handed back to the owner's callbacks; await waits for the finish
        // callback and returns the one answer.
        RequestManager.getInstance().upload(owner, 2, "上传图片", entity, null);
        FileUploadResult result = (FileUploadResult) owner.await();
        assertTrue(result.getUrl().startsWith(server.baseUrl() + "/files/"));

        // With no entity, the test expects an empty body and the form-urlencoded content type.
        EntityRequest empty = new EntityRequest(null, server.baseUrl() + "/file/upload", null, null);
        assertEquals(0, empty.getBody().length);
        assertTrue(empty.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
    }
}
