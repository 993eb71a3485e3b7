/*
 * STAND-IN for the app's backend, which is not part of this project: a small HTTP server on this
 * machine (JDK HttpServer and Gson) that does the real work of each endpoint the Retrofit service
 * (app.data.network.ApiService) declares, on in-memory state it seeds itself: conversations and
 * users, courses with categories, sub-categories, coupons, installments and tabs, carts and orders.
 * Home cards and card contents come from cards.json beside it. A wrong token gets 401, a request the
 * server refuses gets 406 with a message. Payment verification is a billing stand-in: every
 * transaction is unpaid unless a test itself calls markPaid.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Every request runs through serve, then route, while the instance lock is held, so the cached
 * pool's handler threads never change the seeded maps at the same time as each other. route
 * matches on method and path segments, and any Refused becomes its code plus a message body. The
 * graphql path is checked before the x-access-token header, so GraphQL sessions are checked
 * through the token and studentId variables instead. start keeps one instance for the whole JVM,
 * so tests share its state unless they call reset. reset reads stubs/cards.json again, relative to
 * the working directory, and that also drops any earlier setCardContent.
 */
class BackendStub private constructor(port: Int) {

    class Refused(val code: Int, message: String) : Exception(message)

    class Participant(val userId: Int, val name: String, var canReply: Int = 1)
    class Conversation(val id: String, var name: String, val type: Int, val source: Int?, val participants: MutableList<Participant>)
    class Category(val id: Int, val name: String, val subCat: List<Pair<Int, String>>)
    class Course(val id: Int, val name: String, val price: Long, val canEdit: Boolean, val installments: List<Int>) {
        var status = 0
        var featured = 0
        var activeInstallmentId: Int? = null
        var categories = mutableListOf<Pair<Int, List<Int>>>()
        val permissions = mutableMapOf<String, Int>()
        val claimedCoupons = mutableListOf<Pair<String, Long>>()
        val submittedSubCategories = JsonArray()
        val tabs = mutableListOf("Overview", "Content", "Students")
        var purchased = false
    }
    class Order(val id: String, val courseId: Int, val amount: Long, var gatewayOrderId: String? = null)

    private val gson = Gson()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)


    val users = mapOf(1 to "Asha", 2 to "Bilal", 3 to "Chen", 4 to "Dev", 5 to "Esha")
    val conversations = mutableMapOf<String, Conversation>()
    val categories = listOf(
            Category(1, "Science", listOf(11 to "Physics", 12 to "Chemistry", 13 to "Biology")),
            Category(2, "Arts", listOf(21 to "History", 22 to "Music")),
            Category(3, "Commerce", listOf(31 to "Accounts", 32 to "Economics")))
    val courses = mutableMapOf<Int, Course>()
    val batchTabs = mapOf("BATCH1" to listOf("Announcements", "Tests", "Videos"))
    val orders = mutableMapOf<String, Order>()
    private val paidTransactions = mutableSetOf<String>()
    private lateinit var cards: JsonObject
    private val ids = AtomicInteger(100)

    /** A GraphQL query holding any of these texts is answered 500, as a card whose service is down. */
    val failingQueries: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** While offline, every request is cut off with no answer, as a network failure. */
    @Volatile
    var offline = false

    init {
        reset()
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
    }

    /** Seeds the state again, as a fresh backend. */
    @Synchronized
    fun reset() {
        cards = JsonParser.parseString(File("stubs/cards.json").readText()).asJsonObject
        conversations.clear()
        conversations["conv-1"] = Conversation("conv-1", "Physics batch", 1, null,
                (1..45).map { Participant(it, "Student $it") }.toMutableList())
        courses.clear()
        courses[101] = Course(101, "Algebra Basics", 5000, true, listOf(1, 2)).apply {
            categories = mutableListOf(1 to listOf(11, 12))
            activeInstallmentId = 1
            claimedCoupons.add("WELCOME10" to 500L)
        }
        courses[102] = Course(102, "Music Theory", 3000, false, emptyList()).apply {
            categories = mutableListOf(2 to listOf(22))
        }
        orders.clear()
        paidTransactions.clear()
        offline = false
        failingQueries.clear()
    }

    /** The billing stand-in's one way to "paid": only a test's own call marks a transaction. */
    @Synchronized
    fun markPaid(transactionId: String) {
        paidTransactions.add(transactionId)
    }

    /** Gives a home card other content from now on (JSON null: a card with no data). */
    @Synchronized
    fun setCardContent(type: String, content: JsonElement) {
        cards.getAsJsonArray("cards").map { it.asJsonObject }.first { it.str("type") == type }.add("content", content)
    }

    private fun serve(exchange: HttpExchange) {
        if (offline) {
            exchange.close()
            return
        }
        val (code, answer) = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            200 to synchronized(this) { route(exchange, if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject) }
        } catch (e: Refused) {
            e.code to JsonObject().apply { addProperty("message", e.message) }
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, body: JsonObject): JsonElement {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (path == listOf("graphql")) return graphQl(body)
        if (exchange.requestHeaders.getFirst("x-access-token") != TOKEN) throw Refused(401, "Session expired, please sign in again")
        return when {
            method == "GET" && path.size == 4 && path[0] == "chat" && path[3] == "participants" ->
                participants(conversation(path[2]), query["search"] ?: "", query["limit"]!!.toInt(), query["offset"]!!.toInt())
            method == "POST" && path == listOf("chat", "conversations") -> createGroup(body)
            method == "PUT" && path == listOf("chat", "conversations") -> {
                val name = body.str("conversationName") ?: throw Refused(406, "Group name is required")
                conversation(body.str("_conversationId")).name = name
                message("Group renamed")
            }
            method == "PUT" && path == listOf("chat", "participants", "remove") -> {
                val conversation = conversation(body.str("_conversationId"))
                val ids = body.getAsJsonArray("participantIdList").map { it.asInt }
                if (!conversation.participants.removeIf { it.userId in ids }) throw Refused(406, "Not a participant of this group")
                message("Participant removed")
            }
            method == "PUT" && path == listOf("chat", "participants", "reply") -> {
                val userId = body.get("participantId").asInt
                val participant = conversation(body.str("_conversationId")).participants.find { it.userId == userId }
                        ?: throw Refused(406, "Not a participant of this group")
                participant.canReply = body.get("canReply").asInt
                message("Reply status updated")
            }
            method == "GET" && path.size == 3 && path[0] == "courses" && path[2] == "overview" -> overview(course(path[1]))
            method == "GET" && path == listOf("categories") -> categoriesOf(query["filter"] ?: "")
            method == "PUT" && path == listOf("courses") -> saveCourse(body)
            method == "PUT" && path == listOf("courses", "installment") -> {
                val course = course(body.get("courseId").asString)
                val installment = body.get("activeInstallmentId").asInt
                if (installment !in course.installments) throw Refused(406, "No such installment plan")
                course.activeInstallmentId = installment
                message("Active installment updated")
            }
            method == "GET" && path == listOf("tax", "gst") -> JsonObject().apply {
                add("data", obj("gstOptionValue" to gson.toJsonTree(listOf(
                        mapOf("name" to "GST included", "value" to 0), mapOf("name" to "GST extra (18%)", "value" to 18)))))
            }
            method == "GET" && path.size == 3 && path[0] == "courses" && path[2] == "tabs" -> tabs(course(path[1]).tabs)
            method == "GET" && path.size == 3 && path[0] == "batches" ->
                tabs(batchTabs[path[1]] ?: throw Refused(406, "No batch with code ${path[1]}"))
            method == "PUT" && path == listOf("courses", "status") -> {
                val course = course(body.get("courseId").asString)
                course.status = body.get("status").asInt
                if (course.status == 1) message("Course published").apply { add("data", obj("isOpenModal" to gson.toJsonTree(true))) }
                else message("Course unpublished")
            }
            method == "PUT" && path == listOf("courses", "featured") -> {
                val course = course(body.get("courseId").asString)
                course.featured = body.get("status").asInt
                message(if (course.featured == 1) "Course marked featured" else "Course removed from featured")
            }
            method == "DELETE" && path.size == 2 && path[0] == "courses" -> {
                courses.remove(course(path[1]).id)
                message("Course deleted")
            }
            method == "PUT" && path.size == 3 && path[2] == "permissions" -> {
                val course = course(path[1])
                body.entrySet().forEach { course.permissions[it.key] = it.value.asInt }
                message("Resell permissions updated")
            }
            method == "POST" && path.size == 3 && path[2] == "subcategories" -> {
                val course = course(path[1])
                body.getAsJsonArray("subCategoryList")?.let { course.submittedSubCategories.addAll(it) }
                message("Sub-categories saved")
            }
            method == "GET" && path == listOf("payments", "gateways") -> {
                course(query["courseId"])
                if (query["state"].isNullOrEmpty()) throw Refused(406, "Select your state first")
                JsonObject().apply { add("data", gson.toJsonTree(listOf(mapOf("code" to "RAZORPAY", "name" to "Razorpay"), mapOf("code" to "UPI", "name" to "UPI")))) }
            }
            method == "POST" && path == listOf("cart", "checkout") -> {
                val order = newOrder(body)
                JsonObject().apply { add("data", obj("orderId" to gson.toJsonTree(order.id), "totalAmount" to gson.toJsonTree(order.amount))) }
            }
            method == "POST" && path == listOf("cart", "order") -> {
                val order = newOrder(body)
                order.gatewayOrderId = "gw-${order.id}"
                JsonObject().apply {
                    add("data", obj("orderId" to gson.toJsonTree(order.id), "gatewayOrderId" to gson.toJsonTree(order.gatewayOrderId),
                            "gatewayTimeout" to gson.toJsonTree(900)))
                }
            }
            method == "POST" && path == listOf("cart", "signed") -> {
                val order = orders[body.str("orderId")] ?: return message("No order to sign")
                JsonObject().apply {
                    add("data", obj("orderId" to gson.toJsonTree(order.id), "payload" to gson.toJsonTree("${order.courseId}:${order.amount}"),
                            "signature" to gson.toJsonTree(Integer.toHexString("${order.id}:${order.amount}".hashCode()))))
                }
            }
            method == "POST" && path == listOf("cart", "subscribe") -> subscribe(body)
            else -> throw Refused(404, "No such endpoint: $method ${exchange.requestURI.path}")
        }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject().apply { pairs.forEach { add(it.first, it.second) } }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun tabs(tabs: List<String>) = obj("tabs" to gson.toJsonTree(tabs))

    private fun conversation(id: String?) = conversations[id] ?: throw Refused(406, "No such conversation")

    private fun course(id: String?) = courses[id?.toIntOrNull()] ?: throw Refused(406, "No such course")

    private fun participants(conversation: Conversation, search: String, limit: Int, offset: Int): JsonObject {
        val found = conversation.participants.filter { it.name.contains(search, ignoreCase = true) }
        return obj("data" to obj(
                "conversationName" to gson.toJsonTree(conversation.name),
                "totalCount" to gson.toJsonTree(found.size),
                "participantList" to gson.toJsonTree(found.drop(offset).take(limit).map {
                    mapOf("userId" to it.userId, "name" to it.name, "canReply" to it.canReply)
                })))
    }

    private fun createGroup(body: JsonObject): JsonObject {
        val name = body.str("conversationName")
        if (name.isNullOrBlank()) throw Refused(406, "Group name is required")
        val members = body.getAsJsonArray("participantList").map { it.asInt }
        if (members.isEmpty() || members.any { it !in users }) throw Refused(406, "Pick participants from your contacts")
        val id = "conv-${ids.incrementAndGet()}"
        conversations[id] = Conversation(id, name, body.get("conversationType").asInt, body.get("conversationSource")?.asInt,
                members.map { Participant(it, users.getValue(it)) }.toMutableList())
        return obj("conversationDetail" to obj("conversationId" to gson.toJsonTree(id), "conversationName" to gson.toJsonTree(name)))
    }

    private fun categoryJson(category: Category, subIds: List<Int>? = null) = mapOf(
            "id" to category.id, "name" to category.name,
            "subCat" to category.subCat.filter { subIds == null || it.first in subIds }.map { mapOf("id" to it.first, "name" to it.second) })

    private fun categoriesOf(filter: String): JsonObject {
        val wanted = filter.trim('[', ']').split(',').mapNotNull { it.trim().toIntOrNull() }
        val found = categories.filter { wanted.isEmpty() || it.id in wanted }
        return obj("data" to obj("categories" to gson.toJsonTree(found.map { categoryJson(it) })))
    }

    private fun overview(course: Course) = obj("data" to gson.toJsonTree(mapOf(
            "id" to course.id, "name" to course.name, "price" to course.price, "canEdit" to course.canEdit,
            "activeInstallmentId" to course.activeInstallmentId,
            "categories" to course.categories.map { (id, subIds) -> categoryJson(categories.first { it.id == id }, subIds) })))

    private fun saveCourse(body: JsonObject): JsonObject {
        val course = course(body.get("courseId")?.asString)
        if (!course.canEdit) throw Refused(406, "This course can't be edited")
        val saved = body.getAsJsonArray("categories").map { it.asJsonObject }.map { category ->
            val id = category.get("id").asInt
            if (categories.none { it.id == id }) throw Refused(406, "Choose a category for every row")
            id to category.getAsJsonArray("subCat").map { it.asInt }
        }
        course.categories = saved.toMutableList()
        return message("Course updated")
    }

    private fun newOrder(body: JsonObject): Order {
        val course = course(body.getAsJsonArray("courseList")[0].asString)
        val coupon = body.str("couponCode")?.let { code -> course.claimedCoupons.find { it.first == code } }
        if (body.get("isCouponApplied").asInt == 1 && coupon == null) throw Refused(406, "This coupon is not valid for the course")
        val order = Order("order-${ids.incrementAndGet()}", course.id, course.price - (coupon?.second ?: 0))
        orders[order.id] = order
        return order
    }

    private fun subscribe(body: JsonObject): JsonObject {
        val order = orders[body.str("orderId")] ?: throw Refused(406, "No such order")
        if (body.str("paymentTransactionId") !in paidTransactions) {
            return obj("data" to obj("showMessage" to gson.toJsonTree(true), "messageText" to gson.toJsonTree("Payment not received yet")))
        }
        courses[order.courseId]?.purchased = true
        return obj("data" to obj("showMessage" to gson.toJsonTree(false)))
    }

    private fun graphQl(body: JsonObject): JsonElement {
        val query = body.str("query") ?: throw Refused(406, "No query")
        val variables = body.getAsJsonObject("variables") ?: JsonObject()
        if (variables.str("token") != TOKEN) throw Refused(401, "Session expired, please sign in again")
        if (variables.has("studentId") && variables.str("studentId") != STUDENT_ID.toString()) throw Refused(401, "Not this student's session")
        if (failingQueries.any { query.contains(it) }) throw Refused(500, "This card is not available right now")
        if (query.contains("redeems(courseIds")) return coupons(variables.str("courseId"))
        if (query == cards.get("homeQuery").asString) {
            val list = cards.getAsJsonArray("cards").map { card ->
                obj(*listOf("type", "title", "query", "cacheKey").filter { card.asJsonObject.has(it) }
                        .map { it to card.asJsonObject.get(it) }.toTypedArray())
            }
            return obj("data" to obj("withAuth" to obj("cards" to gson.toJsonTree(list))))
        }
        val entries = cards.getAsJsonArray("cards") + cards.getAsJsonArray("queries")
        val card = entries.map { it.asJsonObject }.find { it.str("query") == query } ?: throw Refused(406, "Unknown query")
        return JsonObject().apply {
            add("data", card.get("content"))
            card.get("newPosition")?.let { add("newPosition", it) }
        }
    }

    private fun coupons(courseId: String?): JsonObject {
        val course = courses[courseId?.toIntOrNull()] ?: return obj("errors" to gson.toJsonTree(listOf(mapOf("message" to "No such course"))))
        return obj("data" to gson.toJsonTree(mapOf("coupons" to course.claimedCoupons.map { mapOf("code" to it.first, "amount" to it.second) })))
    }

    companion object {
        // The session the sign-in service would have issued; AppHost writes the same into the app.
        const val TOKEN = "token-7"
        const val STUDENT_ID = 7

        private var running: BackendStub? = null

        /** Starts the stand-in once on the port the app's api_base_url names, or gives the running one. */
        @Synchronized
        fun start(baseUrl: String): BackendStub =
                running ?: BackendStub(java.net.URI(baseUrl).port).also { running = it }
    }
}
