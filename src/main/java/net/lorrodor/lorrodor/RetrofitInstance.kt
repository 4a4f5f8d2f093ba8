/*
 * Builds the app's single Retrofit client and hands out its service interfaces. The server base is
 * read from a system property on every call, and the client is cached against the application
 * context and that base. The client is rebuilt only when either of them changes. Every request
 * passes through an interceptor that asks for JSON and, when a token is stored, attaches it as a
 * bearer header. The token is looked up per request, so signing in or out needs no rebuild.
 */
package net.lorrodor.lorrodor

import android.content.Context
import net.lorrodor.lorrodor.services.AmenityService
import net.lorrodor.lorrodor.services.AuthService
import net.lorrodor.lorrodor.services.BillService
import net.lorrodor.lorrodor.services.BulletinService
import net.lorrodor.lorrodor.services.CollectionService
import net.lorrodor.lorrodor.services.ConcernCategoryService
import net.lorrodor.lorrodor.services.ContractService
import net.lorrodor.lorrodor.services.DeedOfSaleService
import net.lorrodor.lorrodor.services.ConcernService
import net.lorrodor.lorrodor.services.FeatureService
import net.lorrodor.lorrodor.services.NotificationService
import net.lorrodor.lorrodor.services.FinancialService
import net.lorrodor.lorrodor.services.GatePassService
import net.lorrodor.lorrodor.services.ModeOfPaymentService
import net.lorrodor.lorrodor.services.PaymentRequestService
import net.lorrodor.lorrodor.services.PetService
import net.lorrodor.lorrodor.services.PropertyContactService
import net.lorrodor.lorrodor.services.PropertyPolicyService
import net.lorrodor.lorrodor.services.PropertyService
import net.lorrodor.lorrodor.services.SOAIrpmiService
import net.lorrodor.lorrodor.services.SubCategoryService
import net.lorrodor.lorrodor.services.UnitService
import net.lorrodor.lorrodor.services.UserService
import net.lorrodor.lorrodor.services.VehicleService
import net.lorrodor.lorrodor.services.ViolationService
import net.lorrodor.lorrodor.services.WorkpermitService
import net.lorrodor.lorrodor.services.VisitorService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The REST services. Every request carries the signed-in user's token, which AuthViewModel keeps
 * in the "auth" preferences of the context handed in.
 */
object RetrofitInstance {
    /** The server address, a setting (system property `lorrodor.server`); files are under `/storage/`. */
    val BASE_DOMAIN: String
        get() = System.getProperty("lorrodor.server") ?: "http://127.0.0.1:8000"

    /**
     * Preferences file name and key shared with whoever writes the token; both sides must use the
     * same pair or requests go out without Authorization.
     */
    const val AUTH_PREFS = "auth"
    const val TOKEN_KEY = "token"

    /** One client for the app and server in use, so requests share its connections and threads. */
    private var cached: Triple<Context, String, Retrofit>? = null

    /**
     * Serialises access to cached, so two threads asking at once can't each build a client and
     * overwrite the other's cache entry.
     */
    @Synchronized
    private fun retrofit(context: Context): Retrofit {
        // Keyed on the application context rather than the caller's, so every activity or view
        // model shares one client.
        val app = context.applicationContext
        // Read once here and used both for the cache check and for the new client, so the two
        // can't disagree if the property changes mid-call.
        val base = BASE_DOMAIN
        // Reuses the client only when the app context is the same object and the base string is
        // equal; otherwise falls through and replaces the cache.
        cached?.let { (cachedApp, cachedBase, retrofit) -> if (cachedApp === app && cachedBase == base) return retrofit }
        // The preferences object is captured by the interceptor below, which reads it on every
        // request rather than once at build time.
        val prefs = app.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header("Accept", "application/json")
                // With no stored token the header is simply left off, so unauthenticated calls
                // such as sign-in still go out.
                prefs.getString(TOKEN_KEY, null)?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl("$base/api/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { cached = Triple(app, base, it) }
    }

    /**
     * Each accessor gets the shared Retrofit and creates a fresh proxy for its interface; the
     * proxies themselves are not cached, but all of them send through the one OkHttp client and
     * its interceptor.
     */
    fun auth(context: Context): AuthService = retrofit(context).create(AuthService::class.java)
    fun user(context: Context): UserService = retrofit(context).create(UserService::class.java)
    fun property(context: Context): PropertyService = retrofit(context).create(PropertyService::class.java)
    fun feature(context: Context): FeatureService = retrofit(context).create(FeatureService::class.java)
    fun bulletin(context: Context): BulletinService = retrofit(context).create(BulletinService::class.java)
    fun notification(context: Context): NotificationService = retrofit(context).create(NotificationService::class.java)
    fun propertyContact(context: Context): PropertyContactService = retrofit(context).create(PropertyContactService::class.java)
    fun units(context: Context): UnitService = retrofit(context).create(UnitService::class.java)
    fun bills(context: Context): BillService = retrofit(context).create(BillService::class.java)
    fun concernCategory(context: Context): ConcernCategoryService = retrofit(context).create(ConcernCategoryService::class.java)
    fun subcategory(context: Context): SubCategoryService = retrofit(context).create(SubCategoryService::class.java)
    fun soa(context: Context): SOAIrpmiService = retrofit(context).create(SOAIrpmiService::class.java)
    fun financial(context: Context): FinancialService = retrofit(context).create(FinancialService::class.java)
    fun collections(context: Context): CollectionService = retrofit(context).create(CollectionService::class.java)
    fun deedofsale(context: Context): DeedOfSaleService = retrofit(context).create(DeedOfSaleService::class.java)
    fun contracts(context: Context): ContractService = retrofit(context).create(ContractService::class.java)
    fun concern(context: Context): ConcernService = retrofit(context).create(ConcernService::class.java)
    fun modeOfPayment(context: Context): ModeOfPaymentService = retrofit(context).create(ModeOfPaymentService::class.java)
    fun paymentRequest(context: Context): PaymentRequestService = retrofit(context).create(PaymentRequestService::class.java)
    fun pets(context: Context): PetService = retrofit(context).create(PetService::class.java)
    fun policies(context: Context): PropertyPolicyService = retrofit(context).create(PropertyPolicyService::class.java)
    fun vehicles(context: Context): VehicleService = retrofit(context).create(VehicleService::class.java)
    fun violations(context: Context): ViolationService = retrofit(context).create(ViolationService::class.java)
    fun amenity(context: Context): AmenityService = retrofit(context).create(AmenityService::class.java)
    fun workpermit(context: Context): WorkpermitService = retrofit(context).create(WorkpermitService::class.java)
    fun gatepass(context: Context): GatePassService = retrofit(context).create(GatePassService::class.java)
    fun visitors(context: Context): VisitorService = retrofit(context).create(VisitorService::class.java)
}
