package com.share

import android.app.Activity
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.share.models.user.UserModel
import com.share.network.RetroWeb
import com.share.preferences.SharedPrefManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer

/** The stub API server (one per test JVM sandbox), the codes it "texts", and helpers the job tests share. */
object TestServer {
    val codes = ConcurrentHashMap<String, String>()
    private val log = Logger.getLogger("stubserver") // held, so the handler below stays attached
    private val serial = AtomicInteger((System.nanoTime() % 100000).toInt())

    val baseUrl: String by lazy {
        log.addHandler(object : Handler() {
            override fun publish(r: LogRecord) {
                Regex("code for (\\S+): (\\d+)").find(r.message ?: "")?.let { codes[it.groupValues[1]] = it.groupValues[2] }
            }
            override fun flush() {}
            override fun close() {}
        })
        val url = ApiServer().start(0).baseUrl()
        System.setProperty("share.api.endpoint", url)
        url
    }

    fun unique(): Int = serial.incrementAndGet()

    /** Calls the server directly (query parameters as the app sends them); returns status and JSON body. */
    fun call(method: String, path: String, params: Map<String, Any?> = emptyMap(), token: String? = null): Pair<Int, JsonObject> {
        val query = params.filterValues { it != null }.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
        val conn = URL(baseUrl + path + if (query.isEmpty()) "" else "?$query").openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("Accept", "application/json")
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        val code = conn.responseCode
        val body = (if (code < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
        return code to JsonParser.parseString(body).asJsonObject
    }

    /** Registers, verifies and signs in a new user; returns the login data (with data.token.access_token). */
    fun newUser(lat: Double = 30.0, lng: Double = 31.0): JsonObject {
        val n = unique()
        val mobile = "0100$n"
        call("POST", "auth/register", mapOf("username" to "user$n", "fullname" to "User $n", "mobile" to mobile,
            "email" to "user$n@mail.test", "password" to "secret12", "country_id" to 1, "city_id" to 1, "lat" to lat, "lng" to lng))
        call("POST", "auth/verify", mapOf("mobile" to mobile, "code" to codes[mobile]))
        return call("POST", "auth/login", mapOf("device_type" to "android", "device_token" to "t",
            "identifier" to mobile, "password" to "secret12")).second.getAsJsonObject("data")
    }
}

fun JsonObject.token(): String = getAsJsonObject("token").get("access_token").asString
fun JsonObject.id(): Int = get("id").asInt

/**
 * Starts the server and gives the app's package a signature, as an installed app has. Each test is a fresh app
 * process, so RetroWeb builds its client anew; Retrofit hands its callbacks to the main thread only when it sees
 * the Android VM, as on a device.
 */
fun setUpApp() {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    Class.forName("retrofit2.Platform", true, TestServer::class.java.classLoader)
    System.setProperty("java.vm.name", vm)
    RetroWeb::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(RetroWeb, null)
    TestServer.baseUrl
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature("00"))
}

/** Runs block with the app's client pointed at a gateway on loopback that answers every request with 502 and an HTML page. */
fun withFailingGateway(block: () -> Unit) {
    val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    gateway.createContext("/") { exchange ->
        val page = "<html><body>502 Bad Gateway</body></html>".toByteArray()
        exchange.sendResponseHeaders(502, page.size.toLong())
        exchange.responseBody.use { it.write(page) }
    }
    gateway.start()
    val field = RetroWeb::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
    val client = RetroWeb.getClient()
    field.set(RetroWeb, client.newBuilder().baseUrl("http://127.0.0.1:${gateway.address.port}/api/").build())
    try { block() } finally { field.set(RetroWeb, client); gateway.stop(0) }
}

/** Saves a session as SignInActivity does after a successful login. */
fun signIn(user: JsonObject) {
    val prefs = SharedPrefManager(RuntimeEnvironment.getApplication())
    prefs.setAuthToken("Bearer " + user.token())
    prefs.setLoginStatus(true)
    prefs.setUserData(Gson().fromJson(user, UserModel::class.java))
}

/** Runs the main looper until cond holds (server replies arrive on other threads). */
fun idleUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

/** Texts of every shown TextView under the view (snackbars included when given the decor view). */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.shows(text: String): Boolean = texts(window.decorView).any { it.contains(text) }

fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()
