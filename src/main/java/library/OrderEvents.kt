package library

/** Asks MainActivity to refresh the tab badge counts. */
open class MessageCountEvent

/** Posted when an order list reloads; being a MessageCountEvent, it refreshes the badge counts too. */
class AcceptOrderListRefreshEvent : MessageCountEvent()

/** Posted when an order dialog is confirmed. */
class RefreshOrderEvent
