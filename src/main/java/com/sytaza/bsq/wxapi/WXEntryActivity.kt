package com.sytaza.bsq.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.sytaza.bsq.layout.login.LoginModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.koin.android.ext.android.get

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    private var loginModel: LoginModel = get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginModel.wechatApi.handleIntent(intent, this)
    }

    /**
     * A callback that reaches this instance while it is still open arrives here, so it is handled
     * the same way as in onCreate. Every API level calls this one-argument form.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loginModel.wechatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // 实现 IWXAPIEventHandler 接口所必须的方法
    }

    override fun onResp(resp: BaseResp?) {

        // 处理微信认证返回
        try {
            // Only auth responses are handled; any other response just closes the activity.
            if (resp is SendAuth.Resp) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    loginModel.registerWXActivityResult(resp.code)
                } else {
                    // A denied or failed authorization shows a toast, and no code reaches
                    // loginModel.
                    Toast.makeText(this, "微信授权失败 ${resp.state}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }finally {
            // In finally, so this pass-through screen closes even if handling throws.
            finish()
        }
    }
}
