/*
 * Keeps one shared instance that registers the app with the WeChat API, using the app id from
 * string resources, and then posts images to the timeline. init must run before share, because
 * share sends through the API object that init creates. share decodes the file, wraps it with the
 * title in a request and returns what sendReq returns, or false when no image decodes.
 */
package cn.daldatix.abysshuntercn.socialsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.daldatix.abysshuntercn.R;
import cn.daldatix.gameapp.utils.LogUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Shares images to the WeChat moments timeline. */
public class WeiXinManager {
    private static WeiXinManager instance;
    private IWXAPI api;

    public static WeiXinManager getInstance() {
        if (instance == null) {
            instance = new WeiXinManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        String appId = activity.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
    }

    public boolean share(String title, String imagePath) {
        // decodeFile returns null for a missing or undecodable file; that is the only failure
        // caught before sending.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            LogUtils.log("WeiXinManager share: no image at " + imagePath);
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "img" plus the current time in milliseconds, so two shares in the
        // same millisecond get the same id.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
