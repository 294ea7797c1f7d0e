/*
 * Receives WeChat payment callbacks. onCreate passes the launching intent to the injected IWXAPI
 * with this activity as handler, and onReq and onResp only log what arrives. The activity then
 * finishes without showing anything.
 */
package com.sytaza.bsq.wxapi

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.koin.android.ext.android.get

class WXPayEntryActivity : ComponentActivity() , IWXAPIEventHandler{

    private var wxapi:IWXAPI = get()

    override fun onReq(req: BaseReq?) {
        Log.i("微信支付请求","$req")
    }

    override fun onResp(resp: BaseResp?) {
        // The ?. calls log a null resp as null fields instead of throwing.
        Log.i("微信支付回调","${resp?.errCode} ${resp?.errStr} transaction:${resp?.transaction} openId:${resp?.openId}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wxapi.handleIntent(intent,this)
        finish()
    }
}
