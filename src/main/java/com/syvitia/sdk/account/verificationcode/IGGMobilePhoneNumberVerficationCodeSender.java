/*
 * Sends a verification code by text message to one phone number, for either binding or login. Keys
 * come from a VerificationCodeConfig, and the phone number and scene come from the constructor or
 * from setPhoneAndScene. sendCode builds a signed POST request and runs it through IGGServiceCall.
 * The reply's short error code goes through mapError before it reaches the callback. A successful
 * send sets the resend flag, so the next send to the same number and scene asks for a resend.
 */
package com.syvitia.sdk.account.verificationcode;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.verificationcode.config.DefaultVerificationCodeConfig;
import com.syvitia.sdk.account.verificationcode.config.VerificationCodeConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGMobilePhoneNumberVerficationCodeSender {
	private static final String TAG ="VerficationCodeSender";
	private String accessKey;
	private String gameId;
	private String secretKey;
	private String phoneNumber;

	private boolean testMode =false;
	private String sceneName;
	/**
	 * Becomes true only after the service answers code 0. setPhoneAndScene clears it when the
	 * number or scene changes.
	 */
	private boolean resend=false;//指定訊息内容是不是已發送過。

	/**
	 * The keys are copied out of the config in the constructor, in setPhoneAndScene and in
	 * setConfig, so a change inside the config object takes effect only after one of those calls.
	 */
	private VerificationCodeConfig config = new DefaultVerificationCodeConfig();
    public  enum IGGMobilePhoneNumberVerficationCodeSceneType{
    	/**绑定**/
    	BIND("bind"),
    	/**注册或登录**/
    	LOGIN("start");
    	private String typeName;
    	IGGMobilePhoneNumberVerficationCodeSceneType(String typeName){
    		this.typeName = typeName;
    	}
    	public String getTypeName() {
    		return typeName;
    	}
    }


    /**
     * Leaves the keys, number and scene null until setConfig or setPhoneAndScene fills them in.
     */
    public IGGMobilePhoneNumberVerficationCodeSender(){

    }

    /**
     * 发送验证码的对象
     * @param phoneNumber 手机号
     * @param scenario 发送类型的标识 type
     */
    public IGGMobilePhoneNumberVerficationCodeSender(String phoneNumber,
    		IGGMobilePhoneNumberVerficationCodeSceneType scenario){
        secretKey = config.getSecretKey();
        accessKey = config.getAccesskey();
        gameId = config.getGameId();
		testMode = config.isTestMode();
		this.phoneNumber= phoneNumber;
		// Any scenario other than BIND, null included, becomes the LOGIN name "start".
		sceneName = (scenario== IGGMobilePhoneNumberVerficationCodeSceneType.BIND)?IGGMobilePhoneNumberVerficationCodeSceneType.BIND.getTypeName():
			IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN.getTypeName();
    }

    /**
     * 修改手机号和场景。
     * @param phoneNumber 手機號
     * @param type 绑定或登录或注册
     */
    public void setPhoneAndScene(String phoneNumber,
                                 IGGMobilePhoneNumberVerficationCodeSceneType type){
        secretKey = config.getSecretKey();
        accessKey = config.getAccesskey();
        gameId = config.getGameId();
        testMode = config.isTestMode();
        String oldPhoneNumber = this.phoneNumber, oldSceneName = sceneName;
        this.phoneNumber= phoneNumber;
		sceneName = (type== IGGMobilePhoneNumberVerficationCodeSceneType.BIND)?IGGMobilePhoneNumberVerficationCodeSceneType.BIND.getTypeName():
			IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN.getTypeName();
        // A new number or scene starts afresh; the same ones keep asking again as a resend.
        resend = resend && TextUtils.equals(oldPhoneNumber, phoneNumber) && TextUtils.equals(oldSceneName, sceneName);
    }
	/**
	 * 发送验证码
	 * @param callback 监听事件
	 */
	public void sendCode(final VerificationCodeSendCallback callback) {
		postVerificationCode(callback);
	}

	private void postVerificationCode( final VerificationCodeSendCallback callback) {

		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("signed_key",accessKey);
		parameters.put("phone_no",phoneNumber);
		parameters.put("m_game_id",gameId);
		parameters.put("scenario",sceneName);
		parameters.put("resend",resend?"1":"0");//信息要求是重发还是不重发
		// The current time in milliseconds serves as m_key and as the last part of the hashed
		// string, so each send carries a fresh m_data.
		String key = ""+System.currentTimeMillis();
		parameters.put("m_key", key);

		// The secret key goes only into this string and never into the parameters. m_data is the
		// MD5 of number, scene name, access key, game id, secret key and m_key, joined with no
		// separators.
		String md5ofStr= phoneNumber+sceneName+accessKey+gameId+ secretKey+key;
		Log.i("IGGService","MD5 RawStr:"+phoneNumber+sceneName+accessKey+gameId+ "***"+key);

		parameters.put("m_data", new MD5().getMD5ofStr(md5ofStr));
		Log.i("IGGService","md5:"+ new MD5().getMD5ofStr(md5ofStr));

		com.syvitia.sdk.service.request.IGGServiceRequest.Builder builder=new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/sendVerificationCodeMsg?short_code=1"))
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String output) {
						// A failed call is mapped from its own code, and the callback always gets
						// null as its second argument.
						if(exception.isOccurred()) {
							callback.onSend(mapError(exception), null);
							return;
						}
						// The reply's short error code: 0 sent (a later send to the same number and scene is a resend), else the service's code
						IGGException error;
						try {
							int code = Integer.parseInt(new JSONObject(output).getString("shortErrCode"));
							// For example, a reply of {"shortErrCode":"0"} sets resend and reports
							// noneException. A reply of "4000" leaves resend as it was and reports
							// 111108 wrapping 4000.
							resend = resend || code == 0;
							error = code == 0 ? IGGException.noneException() : mapError(IGGException.exception("" + code));
						} catch (Exception e) {
							// Output that is not JSON, a missing shortErrCode or a non-numeric one
							// all turn into 5001, which mapError turns into 111109.
							error = mapError(IGGException.exception("5001"));
						}
						callback.onSend(error, null);
					}
				});

		// The call itself uses the SDK-wide game id and secret key from DRARIZO, not the config
		// values that went into m_data.
		IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),DRARIZO.sharedInstance().getSecretKey());
		IGGServiceRequest request = builder.build();
		call.call(request,new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 后期修改配置。
	 * @param config 配置对象
	 */
	public void setConfig(VerificationCodeConfig config) {
		// Refreshes only the keys and test mode. The number, scene and resend flag keep their
		// values.
		this.config = config;
		secretKey = this.config.getSecretKey();
		accessKey = this.config.getAccesskey();
		testMode= config.isTestMode();
		gameId =this.config.getGameId();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 4000 and 6000 become 111108, and 5000 and 5001 become 111109, each keeping the raw code as
	 * the underlying exception. Any other code becomes 111110, built from the parsed number.
	 * raw.getCode() must be a decimal integer string, because it is parsed with Integer.parseInt.
	 */
	private IGGException mapError(IGGException raw) {
		IGGException error = IGGException.exception(raw.getCode()+"");
		int parsedInt = Integer.parseInt(raw.getCode());
		switch (parsedInt) {

		case 4000:
		case 6000:
			error = IGGException.exception("111108","32").underlyingException(error);
			break;
		case 5000:
		case 5001:
			error = IGGException.exception("111109","20").underlyingException(error);
			break;
		default:
			return IGGExceptionUtils.instantiatedIGGException("111110", "10", parsedInt);
		}
		return error;
	}


}
