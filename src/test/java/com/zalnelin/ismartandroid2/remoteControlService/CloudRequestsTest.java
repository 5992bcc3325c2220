package com.zalnelin.ismartandroid2.remoteControlService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelin.stubs.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cloud requests of RemoteUserService and RemoteDeviceControlService against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestsTest {
    private CloudServer cloud;
    private PrintStream out;
    private String cloudUrl;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static class Reply implements AsyncHttpResponseHandler {
        int status = -1;
        String content;
        Throwable error;

        public void onSuccess(int statusCode, String content) {
            this.status = statusCode;
            this.content = content;
        }

        public void onFailure(Throwable error, String content) {
            this.error = error;
        }

        JSONObject json() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (status < 0 && error == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(null, error);
            return new JSONObject(content);
        }
    }

    @Before
    public void startCloud() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(console, true));
        cloud = new CloudServer();
        cloud.start(0, 0);
        cloudUrl = System.getProperty("ismart.cloud.url");
        System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.setOut(out);
        System.setProperty("ismart.cloud.url", cloudUrl);
    }

    private String printedCode(String target) {
        Matcher m = Pattern.compile("verify code for " + Pattern.quote(target) + " \\(\\w+\\): (\\d+)").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private JSONObject login(String name, String pwd) throws Exception {
        Reply r = new Reply();
        RemoteUserService.CheckLogin(name, pwd, r);
        return r.json();
    }

    private void register(String name, String email, String pwd) throws Exception {
        Reply r = new Reply();
        RemoteUserService.RegisterUser(null, email, name, pwd, r);
        assertTrue(r.json().getJSONObject("value").getBoolean("AllowLogin"));
    }

    @Test
    public void registerWithThePrintedCodeThenLogIn() throws Exception {
        Reply send = new Reply();
        RemoteUserService.SendVerifyCode("13800138000", "register", "iSmart", "CN", send);
        assertTrue(send.json().getBoolean("result"));
        Reply wrong = new Reply();
        RemoteUserService.matchVerifyCode("x", wrong);
        assertFalse(wrong.json().getBoolean("result"));
        Reply match = new Reply();
        RemoteUserService.matchVerifyCode(printedCode("13800138000"), match);
        assertTrue(match.json().getBoolean("result"));
        Reply reg = new Reply();
        RemoteUserService.RegisterUser("13800138000", "li@example.com", "li", "secret1", reg);
        assertTrue(reg.json().getJSONObject("value").getBoolean("AllowLogin"));

        JSONObject refused = login("li", "wrong1");
        assertFalse(refused.getBoolean("result"));
        assertEquals(100006, refused.getInt("errno"));
        JSONObject ok = login("li", "secret1").getJSONObject("value");
        assertTrue(ok.getBoolean("AllowLogin"));
        assertEquals("li@example.com", ok.getString("Email"));
    }

    @Test
    public void uploadedConfigurationComesBackUntilLogOut() throws Exception {
        register("wang", "wang@example.com", "secret1");
        login("wang", "secret1");
        Reply up = new Reply();
        RemoteUserService.UploadUserConfiguration("{\"room\":[{\"name\":\"Hall\"}]}", "1", up);
        assertTrue(up.json().getBoolean("result"));
        Reply down = new Reply();
        RemoteUserService.DownloadUserConfiguration(down);
        JSONObject value = down.json().getJSONObject("value");
        assertEquals("1", value.getString("ClientVersion"));
        assertEquals("Hall", new JSONObject(value.getString("Configuration")).getJSONArray("room").getJSONObject(0).getString("name"));

        Reply logout = new Reply();
        RemoteUserService.LogOut(logout);
        assertTrue(logout.json().getBoolean("result"));
        Reply after = new Reply();
        RemoteUserService.DownloadUserConfiguration(after);
        after.json();
        assertEquals(401, after.status);
    }

    @Test
    public void changedAndForgottenPasswordsAreReplaced() throws Exception {
        register("zhao", "zhao@example.com", "secret1");
        login("zhao", "secret1");
        Reply change = new Reply();
        RemoteUserService.ResetPassword("zhao@example.com", "secret1", "secret2", null, change);
        assertEquals("zhao", change.json().getJSONObject("value").getString("UserName"));
        assertTrue(login("zhao", "secret2").getBoolean("result"));

        Reply send = new Reply();
        RemoteUserService.SendVerifyCode("zhao@example.com", "resetpassword", "iSmart", "US", send);
        assertTrue(send.json().getBoolean("result"));
        Reply match = new Reply();
        RemoteUserService.matchVerifyCode(printedCode("zhao@example.com"), match);
        assertTrue(match.json().getBoolean("result"));
        Reply reset = new Reply();
        RemoteUserService.ResetPassword("zhao@example.com", "", "secret3", printedCode("zhao@example.com"), reset);
        assertTrue(reset.json().getBoolean("result"));
        assertFalse(login("zhao", "secret2").getBoolean("result"));
        assertTrue(login("zhao", "secret3").getBoolean("result"));
    }

    @Test
    public void securityStatusEchoesSeqAndAlarmsReachTheHistory() throws Exception {
        register("sun", "sun@example.com", "secret1");
        login("sun", "secret1");
        Reply up = new Reply();
        RemoteUserService.UploadUserConfiguration("{\"device\":[{\"deviceAddr\":\"D1\",\"name\":\"Door\",\"roomName\":\"Hall\","
                + "\"deviceType\":62001}],\"rl_device_gateway\":[{\"deviceAddr\":\"D1\",\"gatewayAddr\":\"G1\"}]}", "1", up);
        up.json();
        Reply set = new Reply();
        RemoteUserService.setSecurityDeviceStatus("G1", true, "100", set);
        assertEquals(100, set.json().getInt("seq"));
        Reply status = new Reply();
        RemoteUserService.getSecurityStatus(new String[] {"G1", "G2"}, status);
        JSONArray states = status.json().getJSONArray("value");
        assertEquals(1, states.length());
        assertEquals(1, states.getJSONObject(0).getInt("enable"));
        Reply bind = new Reply();
        RemoteUserService.getSecurityBindRealtion(new String[] {"d1"}, bind);
        assertEquals("G1", bind.json().getJSONArray("value").getJSONObject(0).getString("gatewayMac"));

        Reply alert = new Reply();
        com.zalnelin.ismartandroid2.manager.HttpManager.getInstance().SendPostRequest(
                "http://127.0.0.1:" + cloud.getHttpPort() + "/api/security/ReportAlert",
                new java.util.HashMap<String, String>() {{ put("gatewayMac", "G1"); put("devMac", "D1"); }}, alert);
        assertTrue(alert.json().getBoolean("result"));
        Reply history = new Reply();
        RemoteUserService.requestSecurityDeviceAlertHistory(history);
        JSONObject item = history.json().getJSONArray("value").getJSONObject(0);
        assertEquals("Door", item.getString("devName"));
        assertEquals("62001", item.getString("devType"));
    }

    @Test
    public void irCodesFoundByBrandAndProductsByTypedCode() throws Exception {
        RemoteDeviceControlService service = RemoteDeviceControlService.getinstance();
        Reply brands = new Reply();
        service.loadBrandNameData("TV", brands);
        assertEquals("Sony", brands.json().getJSONArray("value").getString(0));
        Reply models = new Reply();
        service.loadBrandModelNameData("Sony", "TV", models);
        String modelId = models.json().getJSONArray("value").getJSONObject(0).getString("ModelID");
        Reply full = new Reply();
        service.loadModelFullData(modelId, "TV", full);
        assertEquals(3, full.json().getJSONArray("value").length());

        Reply product = new Reply();
        service.queryCodes("10001", product);
        assertEquals("OUTLET", new JSONObject(product.json().getString("qrCode")).getString("tp"));
    }

    @Test
    public void packageFoundByItsIdAndEncryptedPassword() throws Exception {
        register("qian", "qian@example.com", "secret1");
        login("qian", "secret1");
        Reply wrong = new Reply();
        RemoteUserService.requestPackageInfo("P1001", "0", "qian", wrong);
        assertEquals(100002, wrong.json().getInt("errno"));
        Reply pkg = new Reply();
        RemoteUserService.requestPackageInfo("P1001", "e10adc3949ba59abbe56e057f20f883e", "qian", pkg);
        JSONArray items = pkg.json().getJSONArray("value");
        assertEquals("GATEWAY", items.getJSONObject(0).getString("tp"));
        assertEquals("1", items.getJSONObject(1).getString("ver"));
    }

    @Test
    public void gatewayStatusListsEveryAskedGateway() throws Exception {
        Reply r = new Reply();
        RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(Arrays.asList("G1", "G2"), r);
        JSONArray value = r.json().getJSONArray("value");
        assertEquals(2, value.length());
        assertEquals("127.0.0.1", value.getJSONObject(1).getString("controlServerIP"));
    }
}
