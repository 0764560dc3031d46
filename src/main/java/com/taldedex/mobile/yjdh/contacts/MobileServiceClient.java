/*
 * Turns each service call into a blocking request: a method builds signed form parameters, hands
 * them to HttpTaskManager, then runs Looper.loop() on its own thread until the result arrives.
 * HttpTaskManager reports back through onHttpConnectionCallback, which stores the state, error
 * code and response body in fields and posts message 999 to CallbackHandler; that handler throws,
 * and the request method catches the exception to leave the loop. parseResponse then reads those
 * fields, giving the parsed XML or, on failure, a Response carrying the negated error code.
 * Because the result lives in single fields, an instance handles one request at a time, and it
 * must be created on, and called from, one thread that has a Looper.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.taldedex.mobile.foundation.util.ConversionUtils;
import com.taldedex.mobile.foundation.util.DeviceUtils;
import com.taldedex.mobile.foundation.util.HttpCallback;
import com.taldedex.mobile.foundation.util.HttpTaskManager;
import com.taldedex.mobile.foundation.util.Md5Util;
import com.taldedex.mobile.foundation.util.XmlUtils;
import com.taldedex.mobile.yjdh.YjdhApplication;
import com.taldedex.mobile.yjdh.model.BlackNo;
import com.taldedex.mobile.yjdh.model.CalloutPeriod;
import com.taldedex.mobile.yjdh.model.RecommendSoft;
import com.taldedex.mobile.yjdh.model.Response;
import com.taldedex.mobile.yjdh.model.ResponseResult;
import com.taldedex.mobile.yjdh.model.Status;
import com.taldedex.mobile.yjdh.model.UserStatus;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Mobile service client.
 */
public final class MobileServiceClient implements HttpCallback {

    /**
     * Endpoint names such as sendsms are resolved against this base, which the system property
     * mobile.service.address replaces when set at class load.
     */
    private static final String BASE_ADDRESS = System.getProperty("mobile.service.address",
            "http://203.0.113.10/vpn/MobileServiceTest/");

	/**
	 * Read once at class load from the SIM subscriber id; buildSignedParams appends it to the
	 * hashed text only when isAuth is true, and only checkVerifyCode also sends it as a parameter.
	 */
	public static final String appKey = DeviceUtils.getSimSubscriberId(YjdhApplication.getInstance()
			.getApplicationContext());

    /**
     * Both values are fixed at class load and sent as version_type and qudaocode in every signed
     * request, besides being part of the hash.
     */
    private static String versionType = AppHelper.getVersionName();
    private static String channelCode = AppHelper.getChannel();

    /**
     * Written by onHttpConnectionCallback; parseResponse treats only the value 1 as a response
     * worth parsing.
     */
    private int connectState;
    /**
     * Negated into the result code when no Response can be produced.
     */
    private int errorCode;
    private String responseXml;

    /** HTTP client. */
    private HttpTaskManager httpClient = new HttpTaskManager(this);

    /** Main thread handler. */
    private Handler handler = new CallbackHandler(this);

    /**
     * 创建MobileServiceClient的实例。
     */
    public MobileServiceClient() {
    }

    /**
     * 解析服务响应。
     */
    private Response parseResponse(Class<?>... objectTypes) {

        Response result = null;

        // 解析返回XML。
        if (connectState == 1) {

            // Only the first element of objectTypes is used, handed to XmlUtils as the nested
            // payload type; login, for instance, passes UserStatus.
            if (objectTypes.length > 0) {
                // Any null produced here goes to the error branch below, just like a failed
                // connection.
                result = (Response) ConversionUtils.castIfInstance(
                        XmlUtils.fromXmlString(responseXml, Response.class, objectTypes[0]), Response.class);
            } else {
                result = (Response) ConversionUtils.castIfInstance(XmlUtils.fromXmlString(responseXml, Response.class),
                        Response.class);
            }

        }

		// 返回错误代码。
		if (result == null) {

			// Reached when connectState was not 1 or parsing gave nothing, so callers always
			// receive a Response, never null.
			result = new Response();

			ResponseResult responseResult = new ResponseResult();
			// Error codes are reported negated: errorCode 999 becomes result code -999 with the
			// cancel message, and any other code, such as 5, becomes -5 with the network failure
			// message.
			responseResult.setResultCode(-errorCode);

			if (errorCode == 999) {
				responseResult.setResultDesc("操作取消。");
            }
            else {
                responseResult.setResultDesc("数据通信失败，请检查当前网络状态。");
            }

            result.setResult(responseResult);
        }

        return result;

    }

    /**
     * 构建携带签名的参数数组列表。
     * 
     * @param isAuth
     *            签名计算时是否包含appKey。
     * @param nameValuePairs
     *            签名参数数组。
     * @return 请求参数数组列表。
     */
    private static ArrayList<NameValuePair> buildSignedParams(boolean isAuth, NameValuePair... nameValuePairs) {

        // The list always starts with id, time, version_type and qudaocode, then the caller's
        // pairs in order, then hashcode last.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // A fresh 32-character hex UUID per call, so two identical requests still carry different
        // ids and hashes.
        String id = UUID.randomUUID().toString().replace("-", "");
        // Local time as 14 digits, from year down to seconds.
        String time = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();

        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("version_type", versionType));
        params.add(new BasicNameValuePair("qudaocode", channelCode));

        // Hash input order: id, each pair value in argument order, channelCode, versionType, time,
        // then appKey when isAuth. For example id u, one pair value n, channel c, version v and
        // time t give uncvt, or uncvt followed by appKey; only values enter, never parameter
        // names.
        StringBuilder signText = new StringBuilder();
        signText.append(id);

        // Reordering the pairs changes the hash, so argument order is part of each request's
        // contract.
        for (NameValuePair nameValuePair : nameValuePairs) {
            signText.append(nameValuePair.getValue());
            params.add(nameValuePair);
        }

        signText.append(channelCode);
        signText.append(versionType);
        signText.append(time);

        if (isAuth) {
            signText.append(appKey);
        }

        // MD5 of the assembled text, sent alongside the plain parameters.
        params.add(new BasicNameValuePair("hashcode", Md5Util.md5(signText.toString())));

        return params;

    }

    /**
     * 发送短信验证码。
     * 
     * @param userNo
     *            用户账号。
     * @return 服务响应。
     */
    public Response sendSms(String userNo) {

        // One of the two calls signed without appKey; the hash covers id, userNo, channel, version
        // and time.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "sendsms"), buildSignedParams(false,
                new BasicNameValuePair("userno", userNo)));

        try {
            // Blocks this thread running queued messages until onHttpConnectionCallback posts 999
            // and CallbackHandler throws out of the loop. Any RuntimeException ends the wait the
            // same way, and the catch swallows it so parseResponse always runs.
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        // No payload type, so only the Response envelope is read.
        return parseResponse();

    }

    /**
     * 设置呼入。
     * 
     * @param userNo
     *            用户账号。
     * @param operType
     *            操作类型。
     * @return 服务响应。
     */
    public Response setCallIn(String userNo, int operType) {

        // operType is sent and hashed as its decimal string, after userNo.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "setcallin"), buildSignedParams(true,
                new BasicNameValuePair("userno", userNo), new BasicNameValuePair("opertype", String
                        .valueOf(operType))));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }

        return parseResponse();

    }

    /**
     * 添加时间段。
     * 
     * @param userNo
     *            用户账号。
     * @param timeType
     *            时间段类型。
     * @param beginTime
     *            开始时间。
     * @param endTime
     *            结束时间。
     * @return 服务响应。
     */
    public Response addCallTime(String userNo, int timeType, String beginTime, String endTime) {

        // Four values are hashed in the order userno, timetype, starttime, endtime, matching the
        // order they are sent in.
        this.httpClient.postForm(
                ConversionUtils.resolveUrl(BASE_ADDRESS, "addcalltime"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("timetype",
                        String.valueOf(timeType)), new BasicNameValuePair("starttime", beginTime),
                        new BasicNameValuePair("endtime", endTime)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }

        return parseResponse();

    }

    /**
     * 校验验证码正确性。
     * 
     * @param userNo
     *            用户账号。
     * @param verifyCode
     *            验证码。
     * @return 服务响应。
     */
    public Response checkVerifyCode(String userNo, String verifyCode) {

        // isAuth is false, yet appKey still enters the hash, as the value of the key pair between
        // userNo and verifyCode, and is also sent in plain as key.
        this.httpClient.postForm(
                ConversionUtils.resolveUrl(BASE_ADDRESS, "checkyzm"),
                buildSignedParams(false, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("key",
                        appKey), new BasicNameValuePair("yanzhengma", verifyCode)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }

        return parseResponse();

    }

	/**
	 * 注销虚拟号码。
	 * 
	 * @param userNo
	 *            用户账号。
	 * @param password
	 *            密码。
	 * @param verifyCode
	 *            验证码。
	 * @return 服务响应。
	 */
    public Response quitVirtualNo(String userNo, String password, String verifyCode) {
        // The password is sent as a form field and also hashed as part of the signed text.
        this.httpClient.postForm(
                ConversionUtils.resolveUrl(BASE_ADDRESS, "quitvirtualno"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("passwd",
                        password), new BasicNameValuePair("yanzhengma", verifyCode)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }

        return parseResponse();

    }

    /**
     * 取消当前请求。
     */
    public void cancel() {
        // While a request method waits in Looper.loop(), its thread runs only queued messages, so
        // this call comes from another thread or from such a message; if the resulting callback
        // carries error code 999, parseResponse reports the cancel message.
        this.httpClient.cancelAll();
    }

    /**
     * 登录。
     * 
     * @param userNo
     *            用户账号。
     * @return 服务响应。
     */
    public Response login(String userNo) {

        // Signed with appKey; the reply payload is read as UserStatus.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "login"), buildSignedParams(true,
                new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse(UserStatus.class);

    }

    /**
     * 设置按周呼叫。
     * 
     * @param userNo
     *            用户账号。
     * @param optType
     *            操作类型。
     * @return 服务响应。
     */
    public Response setCallWeek(String userNo, int optType) {

        // Same shape as setCallIn but against setcallweek; optType goes out as opertype.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "setcallweek"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("opertype",
                        String.valueOf(optType))));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 删除时间段。
     * 
     * @param userNo
     *            用户账号。
     * @param timeId
     *            时间段标识。
     * @return 服务响应。
     */
    public Response delCallTime(String userNo, String timeId) {

        // timeId is sent and hashed as given, after userNo.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "delcalltime"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("timeid",
                        timeId)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 修改密码。
     * 
     * @param userNo
     *            用户账号。
     * @param oldPassword
     *            旧密码。
     * @param newPassword
     *            新密码。
     * @return 服务响应。
     */
    public Response setPassword(String userNo, String oldPassword, String newPassword) {

        // Both passwords enter the hash, old before new.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "setpasswd"), buildSignedParams(true,
                new BasicNameValuePair("userno", userNo), new BasicNameValuePair("oldpassword", oldPassword),
                new BasicNameValuePair("newpassword", newPassword)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 申请虚拟号码。
     * 
     * @param userNo
     *            用户账号。
     * @return 服务响应。
     */
    public Response applyVirtualNo(String userNo) {

        // Only userNo is hashed besides the common values, and the reply has no payload type.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "applyvirtualno"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 添加黑名单。
     * 
     * @param userNo
     *            用户账号。
     * @param blackNo
     *            需要被拦截的号码。
     * @return 服务响应。
     */
    public Response addBlackPhone(String userNo, String blackNo) {

        // blackNo is hashed after userNo; delBlackPhone uses the same pair order against
        // delblackphone.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "addblackphone"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("blackno",
                        blackNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 查询呼入状态。
     * 
     * @param userNo
     *            用户账号。
     * @return 服务响应。
     */
    public Response queryCallIn(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "querycallIn"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        // The reply payload is read as Status, as in queryCallWeek.
        return parseResponse(Status.class);

    }

    /**
     * 删除黑名单。
     * 
     * @param userNo
     *            用户账号。
     * @param blackNo
     *            被拦截的号码。
     * @return 服务响应。
     */
    public Response delBlackPhone(String userNo, String blackNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "delblackphone"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo), new BasicNameValuePair("blackno",
                        blackNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 查询按周呼叫状态。
     * 
     * @param userNo
     *            用户账号。
     * @return 服务响应。
     */
    public Response queryCallWeek(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "querycallweek"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse(Status.class);

    }

    /**
     * 共享业务。
     * 
     * @param userNo
     *            用户账号。
     * @param destAddress
     *            共享到的号码。
     * @return 服务响应。
     */
    public Response shareService(String userNo, String destAddress) {

        // dest_type is always sent as the literal 0, and that 0 is hashed after destAddress.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "shareyewu"), buildSignedParams(true,
                new BasicNameValuePair("userno", userNo), new BasicNameValuePair("dest_address", destAddress),
                new BasicNameValuePair("dest_type", "0")));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 查询时间段列表。
     * 
     * @param userNo
     *            用户账号。
     * @return 时间段列表。
     */
    public Response queryCallTime(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "querycalltime"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        // CalloutPeriod is the payload type parseResponse hands to XmlUtils for the time periods.
        return parseResponse(CalloutPeriod.class);

    }

    /**
     * 反馈。
     * 
     * @param userNo
     *            用户账号。
     * @param feedbackContent
     *            反馈内容。
     * @return 服务响应。
     */
    public Response feedback(String userNo, String feedbackContent) {

        // The endpoint name Feedback keeps its capital letter; feedbackContent is hashed after
        // userNo.
        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "Feedback"), buildSignedParams(true,
                new BasicNameValuePair("userno", userNo), new BasicNameValuePair("feedbackcontent", feedbackContent)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse();

    }

    /**
     * 查询黑名单列表。
     * 
     * @param userNo
     *            用户账号。
     * @return 黑名单列表。
     */
    public Response queryBlackPhone(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "queryblackphone"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        // BlackNo is the payload type for the list entries.
        return parseResponse(BlackNo.class);

    }

    /**
     * 查询状态。
     * 
     * @param userNo
     *            用户账号。
     * @return 用户状态。
     */
    public Response queryStatus(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "querystatus"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        // Same request shape as login but against querystatus, with the same UserStatus payload.
        return parseResponse(UserStatus.class);

    }

    /**
     * 上传文件。
     * 
     * @param filePath
     *            文件路径。
     */
    public void uploadFile(String filePath) {

        // Uses HttpTaskManager.put with the file path and no signed parameters; the target comes
        // from the system property mobile.service.upload or its default.
        this.httpClient.put(ConversionUtils.resolveUrl(System.getProperty("mobile.service.upload",
                "http://203.0.113.10/vpn/include/upload_fileismp.php")),
                filePath);

        try {
            // The loop waits for the callback as the other requests do, but nothing is parsed or
            // returned, so the outcome stays only in the fields until the next request overwrites
            // them.
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }

    }

    /**
     * 查询推荐软件。
     * 
     * @param userNo
     *            用户账号。
     * @return 推荐软件列表。
     */
    public Response queryRecommendSoft(String userNo) {

        this.httpClient.postForm(ConversionUtils.resolveUrl(BASE_ADDRESS, "GetRecommendSoftware"),
                buildSignedParams(true, new BasicNameValuePair("userno", userNo)));

        try {
            Looper.loop();
        } catch (RuntimeException e) {
            // --- 此处不需要进一步处理，继续执行后续操作即可。
        }
        return parseResponse(RecommendSoft.class);

    }
    
    /**
     * 连接回调。
     * 
     * @param connectId
     *            连接标识。
     * @param state
     *            连接状态。
     * @param code
     *            错误代码。
     * @param responseData
     *            响应数据。
     */
    @Override
    public final void onHttpConnectionCallback(long connectId, int state, int code, String responseData) {
        // Stores the outcome before posting 999: parseResponse reads these fields only after the
        // thrown exception has ended the loop, so the writes must come first.
        this.connectState = state;
        this.errorCode = code;
        this.responseXml = responseData;
        // The message goes to the Looper of the thread that created this client, so that thread
        // must be the one waiting inside Looper.loop().
        this.handler.sendEmptyMessage(999);
    }

}
