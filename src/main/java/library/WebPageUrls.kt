package library

/** The app's H5 pages, on the H5 host of the server settings (a hash-routed page app). */
object WebPageUrls {
    private fun page(route: String) = UserSession.ServerConfig.h5Url.trimEnd('/') + "/#/" + route

    @JvmStatic
    fun doingOrderUrl() = UserSession.ServerConfig.h5Url.trimEnd('/') + "/hybrid/order/#/doingOrder"

    @JvmStatic
    fun doingOrderSearchUrl() = page("doingOrder/search")

    @JvmStatic
    fun appointOrderUrl() = page("appointOrder")

    @JvmStatic
    fun appointOrderSearchUrl() = page("appointOrder/search")

    /** Carries a query already, so callers append their parameters with '&'. */
    @JvmStatic
    fun learnStudyUrl() = page("learnStudy?source=app")

    /** The page where an order is examined. */
    @JvmStatic
    fun orderCheckUrl(orderId: String, dispatchId: String) = page("orderCheck?orderId=$orderId&dispatchId=$dispatchId")

    @JvmStatic
    fun personCenterUrl() = page("personCenter")

    @JvmStatic
    fun messageCenterUrl() = page("messageCenter")

    @JvmStatic
    fun analogWorkUrl() = page("analogWork")

    @JvmStatic
    fun workPeopleUrl() = page("workPeople")

    @JvmStatic
    fun aboutUsUrl() = page("aboutUs")
}
