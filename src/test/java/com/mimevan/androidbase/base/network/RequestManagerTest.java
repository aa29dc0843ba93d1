package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.callback.RequestOwner;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.entity.FileUploadResult;
import com.mimevan.handring.entity.HandringSelectList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.HandringServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HandringServer server;

    /** Records what a request answers, in order. */
    static class Owner implements RequestOwner {
        final List<Object> answers = new ArrayList<Object>();
        boolean finished;

        @Override
        public void onResponsSuccess(int what, Object result) {
            answers.add(result);
        }

        @Override
        public void onResponsFailed(int what, HttpErrorInfo httpInfo) {
            answers.add(httpInfo);
        }

        @Override
        public void onResponsFinished(int what) {
            finished = true;
        }

        Object await() throws InterruptedException {
            for (int i = 0; i < 1000 && !finished; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("request finished", finished);
            assertEquals(1, answers.size());
            return answers.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HandringServer.start(0);
        RunConstant.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object send(String name, TreeMap<String, Object> params) throws InterruptedException {
        Owner owner = new Owner();
        RequestManager.getInstance().request(owner, 1, name, params, null);
        return owner.await();
    }

    private static TreeMap<String, Object> params(Object... kv) {
        TreeMap<String, Object> m = new TreeMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void repliesComeBackAsTheTypesTheCallersCast() throws Exception {
        HandringSelectList styles = (HandringSelectList) send("得到手环类型", params("handType", ""));
        assertEquals(2, styles.getList().size());
        assertEquals("1", styles.getList().get(0).getAndroidResourceVersion());
        assertTrue(send("得到用户协议", params()) instanceof String);

        TreeMap sent = (TreeMap) send("发送短信验证码", params("mobile", "+86 13800000000"));
        assertEquals(0, sent.get("isSuccess"));
        send("检查短信验证码", params("mobile", "+86 13800000000", "smsCode", server.smsCode("13800000000")));
        TreeMap user = (TreeMap) send("首次注册", params("mobile", "+86 13800000000", "password", "secret1",
                "headImage", "", "name", "naruto", "handType", "1"));
        assertEquals(1, user.get("userId"));

        TreeMap login = (TreeMap) send("手机密码登录", params("mobile", "13800000000", "password", "secret1",
                "handType", "1", "handUUID", "", "handVersion", "1.0.0"));
        assertEquals("naruto", ((TreeMap) login.get("user")).get("name"));
        assertTrue(((TreeMap) login.get("userFight")).get("victory") instanceof Integer);
        assertTrue(login.get("step") instanceof List);
    }

    @Test
    public void aServerErrorAndAnExpiredLoginComeAsErrors() throws Exception {
        HttpErrorInfo wrong = (HttpErrorInfo) send("手机密码登录", params("mobile", "13900000000", "password", "x"));
        assertEquals("1", wrong.getCode());
        assertEquals("账号或密码错误", wrong.getMsg());
        HttpErrorInfo expired = (HttpErrorInfo) send("获取主页数据", params("userId", "1"));
        assertEquals("401", expired.getCode());
    }

    @Test
    public void anUploadReturnsTheFilesUrl() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        EntityProvider entity = new EntityProvider();
        entity.addFile("file", photo);
        Owner owner = new Owner();
        RequestManager.getInstance().upload(owner, 2, "上传图片", entity, null);
        FileUploadResult result = (FileUploadResult) owner.await();
        assertTrue(result.getUrl().startsWith(server.baseUrl() + "/files/"));
    }
}
