package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TUIKit's TUIChatService as the app's TUIKit copy uses it: the table of custom
 * message types (the "businessID" of a custom message's JSON data to its message bean and the
 * holder that shows it), and the parsing of a received message into its bean. The app adds its
 * types at start-up; net.cylalix.stub.ImStandIn.reset() empties the table.
 */
public class TUIChatService {
    private static final Map<String, Class<? extends TUIMessageBean>> BEANS = new HashMap<>();
    private static final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> HOLDERS =
            new HashMap<>();

    public static void addCustomMessageType(String businessId, Class<? extends TUIMessageBean> beanClass,
                                            Class<? extends MessageContentHolder> holderClass) {
        BEANS.put(businessId, beanClass);
        HOLDERS.put(beanClass, holderClass);
    }

    public static void clearCustomMessageTypes() {
        BEANS.clear();
        HOLDERS.clear();
    }

    /** The holder class that shows beans of this class, or null (a plain message). */
    public static Class<? extends MessageContentHolder> getHolderClass(Class<? extends TUIMessageBean> beanClass) {
        return HOLDERS.get(beanClass);
    }

    /**
     * The bean of a received message: for a custom message whose businessID is in the table, a new
     * bean of its class that has read the message (onProcessMessage); else a plain TUIMessageBean.
     */
    public static TUIMessageBean parseMessage(V2TIMMessage message) {
        TUIMessageBean bean = new TUIMessageBean();
        V2TIMCustomElem custom = message.getCustomElem();
        if (custom != null && custom.getData() != null) {
            try {
                String businessId = new JSONObject(new String(custom.getData(), StandardCharsets.UTF_8))
                        .optString("businessID");
                Class<? extends TUIMessageBean> beanClass = BEANS.get(businessId);
                if (beanClass != null) {
                    bean = beanClass.newInstance();
                }
            } catch (JSONException | ReflectiveOperationException e) {
                bean = new TUIMessageBean();
            }
        }
        bean.setV2TIMMessage(message);
        bean.onProcessMessage(message);
        return bean;
    }
}
