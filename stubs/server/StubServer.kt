// Stand-in for the vendor backend (api.vendor.example: service/, audio/ and roi/), which can't be had:
// a small working server that answers the app's own requests from stubs/server/catalogue.json and
// the state it keeps per user. Billing (Alipay, WeChat Pay) answers unpaid: an order stays unpaid.
// Run alone: stubs/server/run.sh [port]; tests and the start command run it in-process.
package stub.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ln
import kotlin.random.Random

class StubServer(port: Int = 0, dataFile: File = File("stubs/server/catalogue.json")) {
    /** The app's AES key and Basic credentials, as util.AESUtil and BasicTokenInterceptor use them. */
    private val aesKey = "YOUR_AES_KEY"
    private val basic = "Basic " + Base64.getEncoder().encodeToString("app:BASIC_AUTH_SECRET_PLACEHOLDER".toByteArray())

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}/"
    private val catalogue: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val ids = AtomicInteger(1000)

    class Account(val id: String, val key: String) {
        var profile = JsonObject()
        /** A blocked account is refused with 403. */
        var blocked = false
        val favourites = LinkedHashSet<String>()
        val granted = LinkedHashSet<String>()
        var vipUntil: LocalDate? = null
        var gold = BigDecimal.ZERO
        var cash = BigDecimal.ZERO
        val goldRecords = ArrayList<JsonObject>()
        val cashRecords = ArrayList<JsonObject>()
    }

    class Order(val id: String, val userId: String, val req: JsonObject) {
        /** 0 unpaid, 1 paid, 2 cancelled. */
        var state = 0
    }

    val accounts = ConcurrentHashMap<String, Account>()
    private val accountsByKey = ConcurrentHashMap<String, Account>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    val captchas = ConcurrentHashMap<String, String>()
    val orders = ConcurrentHashMap<String, Order>()
    val feedback = ArrayList<JsonObject>()
    val roiEvents = ArrayList<JsonObject>()
    private val files = ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/") { ex ->
            try {
                route(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
    }

    fun start(): StubServer = apply { server.start(); println("stub server at $base") }
    fun stop() = server.stop(0)

    fun fileCount() = files.size

    /** An uploaded file by its access URL. */
    fun file(accessUrl: String) = files[accessUrl.removePrefix("${base}files/")]

    /** Makes every access token stale, as time would, so the next protected call answers 401. */
    fun expireAccessTokens() = accessTokens.clear()

    // ---- plumbing ----

    private class Call(val ex: HttpExchange, val path: String, val query: Map<String, String>, val body: ByteArray) {
        val form: Map<String, String> by lazy { parseQuery(String(body)) }
        val json: JsonObject by lazy { if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body)).let { if (it.isJsonObject) it.asJsonObject else JsonObject() } }
        var account: Account? = null
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val call = Call(ex, path, parseQuery(ex.requestURI.rawQuery ?: ""), ex.requestBody.readBytes())
        when {
            path.startsWith("/static/") || path.startsWith("/files/") -> serveFile(call)
            path.startsWith("/upload/") -> upload(call)
            path == "/service/oauth2/token" || path.startsWith("/service/v1/pm/") || path.startsWith("/roi/") -> {
                if (ex.requestHeaders.getFirst("Authorization") != basic) return send(ex, 401, "text/plain", ByteArray(0))
                when (path) {
                    "/service/oauth2/token" -> token(call)
                    "/service/v1/pm/app_captcha/login" -> captcha(call)
                    "/roi/api/callback" -> { synchronized(roiEvents) { roiEvents.add(call.json) }; ok(call, "ok") }
                    else -> notFound(call)
                }
            }
            path.startsWith("/service/v1/pb/") -> open(call, path.removePrefix("/service/v1/pb/"))
            path.startsWith("/service/v1/pt/") || path.startsWith("/audio/") -> {
                val bearer = ex.requestHeaders["Authorization"].orEmpty().firstOrNull { it.startsWith("Bearer ") }
                val userId = bearer?.removePrefix("Bearer ")?.let { accessTokens[it] }
                call.account = userId?.let { accounts[it] } ?: return send(ex, 401, "text/plain", ByteArray(0))
                if (call.account!!.blocked) return send(ex, 403, "text/plain", ByteArray(0))
                if (path.startsWith("/audio/")) audio(call, path.removePrefix("/audio/")) else protected(call, path.removePrefix("/service/v1/pt/"))
            }
            else -> notFound(call)
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray, headers: Map<String, String> = emptyMap()) {
        ex.responseHeaders.add("Content-Type", type)
        headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    private fun result(call: Call, status: Boolean, code: Int, msg: String, data: Any?) {
        val o = JsonObject()
        o.addProperty("status", status)
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        send(call.ex, 200, "application/json; charset=utf-8", gson.toJson(o).toByteArray())
    }

    private fun ok(call: Call, data: Any?) = result(call, true, 200, "ok", data)
    private fun fail(call: Call, msg: String, code: Int = 400) = result(call, false, code, msg, null)
    private fun notFound(call: Call) = send(call.ex, 404, "text/plain", "no such path ${call.path}".toByteArray())

    /** A catalogue entry with {base} filled in. */
    private fun cat(name: String): JsonArray =
        JsonParser.parseString(gson.toJson(catalogue[name]).replace("{base}", base)).asJsonArray

    private fun timbres(): List<JsonObject> = cat("timbres").map { t ->
        t.asJsonObject.apply {
            val code = get("code").asString
            addProperty("type", "tts")
            addProperty("imgUrl", "${base}static/avatar/$code.png")
            add("audioUrl", JsonArray().apply { add("${base}static/preview/$code.wav") })
        }
    }

    private fun timbre(code: String?) = timbres().firstOrNull { it["code"].asString == code || it["id"].asString == code }

    // ---- accounts ----

    private fun aesDecrypt(b64: String): String? = try {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey.toByteArray().copyOf(16), "AES"))
        String(cipher.doFinal(Base64.getDecoder().decode(b64)))
    } catch (e: Exception) {
        null
    }

    private fun captcha(call: Call) {
        val phone = call.form["phone"]?.let { aesDecrypt(it) }
        if (phone == null || !Regex("^1[3-9]\\d{9}$").matches(phone)) return fail(call, "手机号格式错误")
        val code = "%06d".format(Random.nextInt(1_000_000))
        captchas[phone] = code
        // The code is only printed to standard output for a tester to read; nothing goes to the
        // phone, where an SMS captcha service would send it.
        println("captcha $phone $code")
        ok(call, true)
    }

    private fun token(call: Call) {
        val f = call.form
        val key = when (f["grant_type"]) {
            "captcha" -> {
                val phone = f["phone"]?.let { aesDecrypt(it) } ?: return fail(call, "手机号格式错误")
                if (f["code"] == null || captchas[phone] != f["code"]) return fail(call, "验证码错误")
                captchas.remove(phone)
                "phone:$phone"
            }
            "wxapp" -> "wx:" + (f["code"] ?: return fail(call, "微信授权失败"))
            "qq" -> "qq:" + (f["code"] ?: return fail(call, "QQ授权失败"))
            "refresh_token" -> {
                val userId = f["refresh_token"]?.let { refreshTokens[it] } ?: return fail(call, "登录已过期", 401)
                return ok(call, issue(accounts[userId]!!, "login"))
            }
            else -> return fail(call, "unsupported grant_type")
        }
        val existing = accountsByKey[key]
        val account = existing ?: Account("u" + ids.incrementAndGet(), key).also {
            it.gold = catalogue["startingGold"].asBigDecimal
            it.profile.addProperty("id", it.id)
            it.profile.addProperty("nickName", "用户" + it.id)
            it.profile.addProperty("inviteCode", "I" + it.id.uppercase())
            if (key.startsWith("phone:")) it.profile.addProperty("uniquePhone", key.removePrefix("phone:"))
            accounts[it.id] = it
            accountsByKey[key] = it
        }
        ok(call, issue(account, if (existing == null) "register" else "login"))
    }

    private fun issue(a: Account, action: String): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = a.id
        refreshTokens[refresh] = a.id
        return JsonObject().apply {
            addProperty("accessToken", access)
            // Expiry times are only reported, and no token lapses by time here. An access token
            // stays valid until expireAccessTokens, logout or destroy, where an OAuth2 server
            // refuses it after accessExpiresIn seconds.
            addProperty("accessExpiresIn", 7200)
            addProperty("refreshToken", refresh)
            addProperty("refreshExpiresIn", 2592000)
            addProperty("tokenType", "Bearer")
            add("principal", JsonObject().apply {
                addProperty("type", "user")
                addProperty("id", a.id)
                addProperty("name", a.profile["nickName"]?.asString ?: a.id)
                addProperty("action", action)
            })
        }
    }

    // ---- open catalogue ----

    private fun open(call: Call, p: String) = when (p) {
        "app_banner/list" -> ok(call, cat("banners").filter { call.query["type"] == null || it.asJsonObject["type"].asString == call.query["type"] })
        "app_launch/upgrade" -> ok(call, JsonParser.parseString(gson.toJson(catalogue["upgrade"]).replace("{base}", base)))
        else -> notFound(call)
    }

    // ---- protected calls ----

    private fun isVip(a: Account) = a.vipUntil?.let { !it.isBefore(LocalDate.now()) } == true

    private fun granted(a: Account, t: JsonObject) = when (t["unlockType"].asString) {
        "free" -> true
        "vip" -> isVip(a) || t["code"].asString in a.granted
        else -> t["code"].asString in a.granted
    }

    private fun protected(call: Call, p: String) {
        val a = call.account!!
        val q = call.query
        when {
            p == "user_authorization/principal" -> ok(call, a.profile)
            p == "user_authorization/valid" -> ok(call, true)
            p == "user_authorization/logout" -> { revoke(a); ok(call, true) }
            p == "user_authorization/destroy" -> { revoke(a); accounts.remove(a.id); accountsByKey.remove(a.key); ok(call, true) }
            p == "user_profile/update" -> { call.json.entrySet().forEach { (k, v) -> if (k != "id") a.profile.add(k, v) }; ok(call, true) }
            p == "user_power/vip" -> ok(call, JsonObject().apply {
                addProperty("state", if (isVip(a)) 1 else 0)
                addProperty("level", if (isVip(a)) 1 else 0)
                a.vipUntil?.let {
                    addProperty("expireDay", it.toString())
                    addProperty("remainDay", (it.toEpochDay() - LocalDate.now().toEpochDay() + 1).coerceAtLeast(0).toString())
                }
            })
            p == "user_power/has_granted" -> ok(call, timbre(q["resourceId"])?.let { granted(a, it) } ?: false)
            p == "user_power/timbre/list" -> ok(call, timbres().filter { it["code"].asString in a.granted })
            p == "user_power/timbre/count" -> ok(call, a.granted.size.toString())
            p == "user_power/audio/list" -> ok(call, JsonArray())
            p == "user_power/audio/count" -> ok(call, "0")
            p == "user_behavior/favorite_timbres" -> ok(call, a.favourites.mapNotNull { timbre(it) })
            p == "user_behavior/submit" || p == "user_behavior/validate" -> {
                val id = call.json["resource"]?.asJsonObject?.get("id")?.asString
                if (p.endsWith("submit") && call.json["event"]?.asString == "favorite" && id != null) {
                    if (call.json["state"]?.asInt == 1) a.favourites.add(id) else a.favourites.remove(id)
                }
                ok(call, true)
            }
            p == "timbre_product/classifies" -> ok(call, cat("classifies"))
            p == "timbre_product/emotions" -> ok(call, cat("emotions"))
            p == "timbre_product/list" -> ok(call, timbres().filter { q["classifyId"] == null || it["classifyId"].asString == q["classifyId"] })
            p == "timbre_product/recommend" -> ok(call, timbres().filter { q["recommend"] == null || it["recommend"].asJsonArray.any { r -> r.asString == q["recommend"] } })
            p.startsWith("timbre_product/detail/") -> timbre(p.substringAfterLast('/'))?.let { ok(call, it) } ?: fail(call, "音色不存在")
            p == "app_guide/list" -> ok(call, cat("guides").map { g -> JsonObject().apply { add("label", g.asJsonObject["title"]); add("value", g.asJsonObject["id"]) } })
            p.startsWith("app_guide/detail/") -> cat("guides").firstOrNull { it.asJsonObject["id"].asString == p.substringAfterLast('/') }?.let { ok(call, it) } ?: fail(call, "内容不存在")
            p == "app_feedback/config/module" -> ok(call, cat("feedbackModules"))
            p == "app_feedback/config/types" -> ok(call, cat("feedbackTypes"))
            p == "app_feedback/submit" -> {
                if (call.json["content"]?.asString.isNullOrBlank()) return fail(call, "请输入反馈内容")
                synchronized(feedback) { feedback.add(call.json.apply { addProperty("userId", a.id) }) }
                ok(call, true)
            }
            p == "vip_product/list" -> ok(call, cat("vipProducts").filter { q["type"] == null || it.asJsonObject["type"].asString == q["type"] })
            p == "aliyun_oss/presign" -> presign(call, a)
            p.startsWith("payment_order/") -> payment(call, a, p.removePrefix("payment_order/"))
            p.startsWith("cash_exchange/") || p.startsWith("user_account/") -> money(call, a, p)
            else -> notFound(call)
        }
    }

    private fun revoke(a: Account) {
        accessTokens.values.removeIf { it == a.id }
        refreshTokens.values.removeIf { it == a.id }
    }

    // ---- payment: billing answers unpaid ----

    private fun payment(call: Call, a: Account, p: String) {
        when (p) {
            "create" -> {
                val req = call.json
                val amount = req["paymentAmount"]?.takeIf { !it.isJsonNull }?.asBigDecimal ?: return fail(call, "订单金额错误")
                val order = Order("o" + ids.incrementAndGet(), a.id, req)
                orders[order.id] = order
                ok(call, orderView(order, amount))
            }
            "check" -> orders[call.query["orderId"]]?.takeIf { it.userId == a.id }?.let {
                ok(call, orderView(it, it.req["paymentAmount"].asBigDecimal))
            } ?: fail(call, "订单不存在")
            "cancel" -> orders[call.json["orderId"]?.asString]?.takeIf { it.userId == a.id && it.state == 0 }?.let {
                it.state = 2
                ok(call, true)
            } ?: fail(call, "订单不可取消")
            else -> notFound(call)
        }
    }

    private fun orderView(o: Order, amount: BigDecimal) = JsonObject().apply {
        addProperty("orderId", o.id)
        add("orderAmount", o.req["orderAmount"])
        add("discountAmount", o.req["discountAmount"])
        addProperty("payAmount", amount)
        addProperty("paymentType", o.req["paymentType"]?.asString)
        addProperty("paymentId", "p" + o.id)
        addProperty("expireDuration", "PT15M")
        addProperty("expireTime", LocalDateTime.now().plusMinutes(15).toString())
        addProperty("state", o.state)
        // The Alipay order string carries no sign, and the WeChat Pay fields carry a fixed sign,
        // where both payment apps check a merchant signature. An order turns paid only when a test
        // sets its state and calls fulfil.
        if (o.req["paymentType"]?.asString == "alipay") {
            addProperty("payload", "app_id=stub&biz_content={\"out_trade_no\":\"${o.id}\",\"total_amount\":\"$amount\"}")
        } else {
            add("payload", JsonObject().apply {
                addProperty("appid", "YOUR_WX_APP_ID"); addProperty("partnerId", "stub"); addProperty("prepayId", "prepay" + o.id)
                addProperty("nonceStr", o.id); addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                addProperty("packageVal", "Sign=WXPay"); addProperty("sign", "unsigned")
            })
        }
    }

    /** What a paid order grants: VIP days or the timbre. A test marks an order paid and calls this. */
    fun fulfil(order: Order) {
        val a = accounts[order.userId] ?: return
        when (order.req["productType"]?.asString) {
            "vip" -> cat("vipProducts").firstOrNull { it.asJsonObject["code"].asString == order.req["productNo"]?.asString }?.let {
                val from = a.vipUntil?.takeIf { d -> !d.isBefore(LocalDate.now()) } ?: LocalDate.now().minusDays(1)
                a.vipUntil = from.plusDays(it.asJsonObject["days"].asLong)
            }
            else -> order.req["productNo"]?.asString?.let { a.granted.add(it) }
        }
    }

    // ---- gold and cash ----

    private fun money(call: Call, a: Account, p: String) {
        val rate = catalogue["goldPerYuan"].asBigDecimal
        val exchangeToken = a.gold.divideToIntegralValue(rate).multiply(rate)
        when (p) {
            "cash_exchange/preview" -> ok(call, JsonObject().apply {
                addProperty("token", a.gold)
                addProperty("exchangeToken", exchangeToken)
                addProperty("exchangeAmount", exchangeToken.divide(rate))
                addProperty("valid", exchangeToken.signum() > 0)
                if (exchangeToken.signum() <= 0) addProperty("validMessage", "金币不足，满${rate}金币可兑换")
                add("rules", JsonArray().apply { add("${rate}金币兑换1元"); add("兑换的现金存入钱包") })
            })
            "cash_exchange/submit" -> {
                val token = call.json["token"]?.takeIf { !it.isJsonNull }?.asBigDecimal ?: exchangeToken
                if (token.signum() <= 0 || token > a.gold) return fail(call, "金币不足")
                val amount = token.divide(rate)
                a.gold -= token
                a.cash += amount
                val now = LocalDateTime.now()
                a.goldRecords.add(0, record(1, token, "金币兑换现金", now))
                a.cashRecords.add(0, record(0, amount, "金币兑换现金", now))
                ok(call, JsonObject().apply { addProperty("exchangeToken", token); addProperty("exchangeAmount", amount) })
            }
            "user_account/token/amount" -> ok(call, a.gold)
            "user_account/wallet/amount" -> ok(call, a.cash)
            "user_account/token/page" -> ok(call, page(a.goldRecords, call.query))
            "user_account/wallet/page" -> ok(call, page(a.cashRecords, call.query))
            else -> notFound(call)
        }
    }

    private fun record(mode: Int, amount: BigDecimal, name: String, time: LocalDateTime) = JsonObject().apply {
        addProperty("mode", mode)
        addProperty("transAmount", amount)
        addProperty("transName", name)
        addProperty("transDate", time.toLocalDate().toString())
        addProperty("transTime", time.toString())
    }

    private fun page(records: List<JsonObject>, q: Map<String, String>): JsonObject {
        val current = q["current"]?.toIntOrNull() ?: 1
        val size = q["pageSize"]?.toIntOrNull() ?: 10
        val from = ((current - 1) * size).coerceAtMost(records.size)
        return JsonObject().apply {
            addProperty("current", current.toString())
            addProperty("size", size.toString())
            addProperty("total", records.size.toString())
            addProperty("pages", ((records.size + size - 1) / size).toString())
            add("records", gson.toJsonTree(records.subList(from, (from + size).coerceAtMost(records.size))))
        }
    }

    // ---- uploads ----

    private fun presign(call: Call, a: Account) {
        val ext = call.json["file"]?.asJsonObject?.get("type")?.takeIf { !it.isJsonNull }?.asString ?: "bin"
        val path = (call.json["path"]?.takeIf { !it.isJsonNull }?.asString ?: "upload/{uuid}.{extension}")
            .replace("{userId}", a.id).replace("{uuid}", UUID.randomUUID().toString()).replace("{extension}", ext)
        ok(call, JsonObject().apply {
            addProperty("uploadUrl", "${base}upload/")
            addProperty("accessUrl", "${base}files/$path")
            add("form", JsonObject().apply {
                // The form holds fixed values and the account id as signature. An OSS post policy
                // and its signature are signed, and upload() checks neither.
                addProperty("accessId", "stub"); addProperty("path", path); addProperty("policy", "stub"); addProperty("signature", a.id)
            })
        })
    }

    /** The OSS form post: the key field names the object, the file part holds it. */
    private fun upload(call: Call) {
        val type = call.ex.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = "--" + type.substringAfter("boundary=", "")
        val parts = split(call.body, boundary.toByteArray())
        var key: String? = null
        var file: ByteArray? = null
        for (part in parts) {
            val sep = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (sep < 0) continue
            val head = String(part, 0, sep)
            val content = part.copyOfRange(sep + 4, (part.size - 2).coerceAtLeast(sep + 4))
            if (head.contains("name=\"key\"")) key = String(content)
            if (head.contains("filename=")) file = content
        }
        if (key == null || file == null) return send(call.ex, 400, "text/plain", ByteArray(0))
        files[key] = file
        // Any key is stored and answered with 200 and an empty body, where OSS PostObject answers
        // 204 unless success_action_status asks otherwise.
        send(call.ex, 200, "text/plain", ByteArray(0))
    }

    private fun split(body: ByteArray, boundary: ByteArray): List<ByteArray> {
        val out = ArrayList<ByteArray>()
        var at = indexOf(body, boundary, 0)
        while (at >= 0) {
            val next = indexOf(body, boundary, at + boundary.size)
            if (next < 0) break
            out.add(body.copyOfRange(at + boundary.size + 2, next))
            at = next
        }
        return out
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    // ---- static files ----

    private fun serveFile(call: Call) {
        val p = URLDecoder.decode(call.path, "UTF-8")
        val res = File("src/main/res")
        when {
            p.startsWith("/files/") -> files[p.removePrefix("/files/")]?.let { send(call.ex, 200, "application/octet-stream", it) } ?: notFound(call)
            p.startsWith("/static/avatar/") -> send(call.ex, 200, "image/png", File(res, "drawable/avatar.png").readBytes())
            p.startsWith("/static/banner/") -> send(call.ex, 200, "image/png", File(res, "drawable/img_banner.png").readBytes())
            p.startsWith("/static/preview/") -> {
                val t = timbre(p.substringAfterLast('/').removeSuffix(".wav")) ?: return notFound(call)
                send(call.ex, 200, "audio/wav", run("espeak-ng", "-v", t["ispCode"].asString, "--stdout", "你好，我是" + t["name"].asString))
            }
            p == "/static/guide.wav" -> send(call.ex, 200, "audio/wav", run("espeak-ng", "-v", "cmn", "--stdout", "选择音色，输入文字或者录音，就可以变声。"))
            p.startsWith("/static/download/") -> send(call.ex, 200, "application/vnd.android.package-archive", "placeholder package".toByteArray())
            else -> notFound(call)
        }
    }

    // ---- audio: 16 kHz mono 16-bit PCM ----

    private fun audio(call: Call, p: String) {
        val req = call.json
        val voice = req["isp_code"]?.asString ?: "cmn"
        val param = req["audio_parameter"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        fun f(name: String) = param[name]?.takeIf { !it.isJsonNull }?.asDouble ?: 1.0
        val effects = listOf(
            "pitch", "%.0f".format(1200 * ln(f("pitch").coerceIn(0.1, 3.0)) / ln(2.0)),
            "tempo", "%.2f".format(f("speed").coerceIn(0.1, 3.0)),
            "vol", "%.2f".format(f("volume").coerceIn(0.1, 3.0))
        )
        val pcmOut = arrayOf("-t", "raw", "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-")
        val pcm = when {
            p.startsWith("tts/") && p.endsWith("/submit") -> {
                val text = req["text"]?.asString?.takeIf { it.isNotBlank() } ?: return fail(call, "请输入文字")
                val wav = run("espeak-ng", "-v", voice, "--stdout", text)
                run("sox", "-t", "wav", "-", *pcmOut, *effects.toTypedArray(), input = wav)
            }
            p.startsWith("sts/") && p.endsWith("/submit") -> {
                val data = req["data"]?.asString?.let { Base64.getMimeDecoder().decode(it) }
                if (data == null || data.isEmpty()) return fail(call, "没有录音数据")
                val rawIn = arrayOf("-t", "raw", "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-")
                run("sox", *rawIn, *pcmOut, *effects.toTypedArray(), input = data)
            }
            else -> return notFound(call)
        }
        send(call.ex, 200, "application/octet-stream", pcm, mapOf("x-audio-duration" to "%.3fs".format(java.util.Locale.ROOT, pcm.size / 32000.0)))
    }

    private fun run(vararg cmd: String, input: ByteArray? = null): ByteArray {
        val proc = ProcessBuilder(*cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val writer = Thread { proc.outputStream.use { out -> input?.let { out.write(it) } } }.apply { start() }
        val out = proc.inputStream.readBytes()
        writer.join()
        check(proc.waitFor() == 0) { "${cmd[0]} failed" }
        return out
    }

    companion object {
        fun parseQuery(s: String): Map<String, String> = s.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }
}

fun main(args: Array<String>) {
    StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
}
