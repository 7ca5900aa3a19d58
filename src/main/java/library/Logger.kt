package library

interface Logger {

    fun log(message: String)

    fun clear()

    object CallerLogger {
        /**
         * Logs the simple class name and method name of the caller's caller.
         */
        @JvmStatic
        fun logCaller(logger: Logger) {
            // Frame 0 is logCaller and frame 1 its direct caller, so index 2 is the caller's
            // caller.
            val element = Exception().stackTrace[2]
            val clazz = element.className
            val method = element.methodName
            // Keeps the text after the last dot, so "a.b.Foo" logs as "Foo".
            val simpleClass = clazz.split('.').last()

            logger.log("$simpleClass: $method")
        }
    }
}
